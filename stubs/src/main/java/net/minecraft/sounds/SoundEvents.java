// Stand-in for Minecraft's SoundEvents (host engine, not rebuilt): only the members this project calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Sounds under the game's ids. */
public class SoundEvents {
    /**
     * Each sound here is a bare SoundEvent built from its id, whereas the game's SoundEvents
     * registers every one in the sound event registry.
     */
    public static final SoundEvent f_11668_ = new SoundEvent(new ResourceLocation("minecraft", "block.anvil.land"));
    public static final SoundEvent f_11677_ = new SoundEvent(new ResourceLocation("minecraft", "item.armor.equip_iron"));
    public static final SoundEvent f_11747_ = new SoundEvent(new ResourceLocation("minecraft", "block.chest.close"));
    public static final SoundEvent f_11749_ = new SoundEvent(new ResourceLocation("minecraft", "block.chest.open"));
    public static final SoundEvent f_11857_ = new SoundEvent(new ResourceLocation("minecraft", "entity.ender_pearl.throw"));
    public static final SoundEvent f_11912_ = new SoundEvent(new ResourceLocation("minecraft", "entity.generic.eat"));
    public static final SoundEvent f_11913_ = new SoundEvent(new ResourceLocation("minecraft", "entity.generic.explode"));
    public static final SoundEvent f_11939_ = new SoundEvent(new ResourceLocation("minecraft", "entity.fishing_bobber.retrieve"));
    public static final SoundEvent f_11941_ = new SoundEvent(new ResourceLocation("minecraft", "entity.fishing_bobber.throw"));
    public static final SoundEvent f_11979_ = new SoundEvent(new ResourceLocation("minecraft", "entity.horse.jump"));
    public static final SoundEvent f_11983_ = new SoundEvent(new ResourceLocation("minecraft", "block.glass.break"));
    public static final SoundEvent f_12229_ = new SoundEvent(new ResourceLocation("minecraft", "entity.phantom.death"));
    public static final SoundEvent f_12231_ = new SoundEvent(new ResourceLocation("minecraft", "entity.phantom.hurt"));
    public static final SoundEvent f_12275_ = new SoundEvent(new ResourceLocation("minecraft", "entity.player.levelup"));
    public static final SoundEvent f_12313_ = new SoundEvent(new ResourceLocation("minecraft", "entity.player.attack.crit"));
    public static final SoundEvent f_12321_ = new SoundEvent(new ResourceLocation("minecraft", "entity.player.burp"));
    public static final SoundEvent f_12442_ = new SoundEvent(new ResourceLocation("minecraft", "block.stone.break"));
    public static final SoundEvent f_12446_ = new SoundEvent(new ResourceLocation("minecraft", "block.stone.hit"));
    public static final SoundEvent f_12490_ = new SoundEvent(new ResourceLocation("minecraft", "ui.button.click"));
    public static final SoundEvent f_12512_ = new SoundEvent(new ResourceLocation("minecraft", "entity.tnt.primed"));
    public static final SoundEvent f_12513_ = new SoundEvent(new ResourceLocation("minecraft", "item.totem.use"));
    public static final SoundEvent f_12553_ = new SoundEvent(new ResourceLocation("minecraft", "entity.witch.throw"));
    public static final SoundEvent f_12599_ = new SoundEvent(new ResourceLocation("minecraft", "entity.zombie.attack_wooden_door"));
    public static final SoundEvent f_12601_ = new SoundEvent(new ResourceLocation("minecraft", "entity.zombie.break_wooden_door"));
    public static final SoundEvent f_12616_ = new SoundEvent(new ResourceLocation("minecraft", "entity.zombie_villager.converted"));
    public static final SoundEvent f_12626_ = new SoundEvent(new ResourceLocation("minecraft", "block.wooden_door.close"));
    public static final SoundEvent f_12627_ = new SoundEvent(new ResourceLocation("minecraft", "block.wooden_door.open"));
    public static final SoundEvent f_12630_ = new SoundEvent(new ResourceLocation("minecraft", "block.wood.break"));
    public static final SoundEvent f_12644_ = new SoundEvent(new ResourceLocation("minecraft", "entity.zombie_villager.cure"));
    public static final SoundEvent f_144108_ = new SoundEvent(new ResourceLocation("minecraft", "block.deepslate.break"));
}
