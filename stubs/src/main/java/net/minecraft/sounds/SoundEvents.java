// Stand-in for Minecraft's SoundEvents (host engine, not rebuilt): only the members this project calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Sound ids made from each field's own name. */
public class SoundEvents {
    public static final SoundEvent f_11668_ = new SoundEvent(new ResourceLocation("minecraft", "f_11668_"));
    public static final SoundEvent f_11677_ = new SoundEvent(new ResourceLocation("minecraft", "f_11677_"));
    public static final SoundEvent f_11747_ = new SoundEvent(new ResourceLocation("minecraft", "f_11747_"));
    public static final SoundEvent f_11749_ = new SoundEvent(new ResourceLocation("minecraft", "f_11749_"));
    public static final SoundEvent f_11857_ = new SoundEvent(new ResourceLocation("minecraft", "f_11857_"));
    public static final SoundEvent f_11912_ = new SoundEvent(new ResourceLocation("minecraft", "f_11912_"));
    public static final SoundEvent f_11913_ = new SoundEvent(new ResourceLocation("minecraft", "f_11913_"));
    public static final SoundEvent f_11939_ = new SoundEvent(new ResourceLocation("minecraft", "f_11939_"));
    public static final SoundEvent f_11941_ = new SoundEvent(new ResourceLocation("minecraft", "f_11941_"));
    public static final SoundEvent f_11979_ = new SoundEvent(new ResourceLocation("minecraft", "f_11979_"));
    public static final SoundEvent f_11983_ = new SoundEvent(new ResourceLocation("minecraft", "f_11983_"));
    public static final SoundEvent f_12229_ = new SoundEvent(new ResourceLocation("minecraft", "f_12229_"));
    public static final SoundEvent f_12231_ = new SoundEvent(new ResourceLocation("minecraft", "f_12231_"));
    public static final SoundEvent f_12275_ = new SoundEvent(new ResourceLocation("minecraft", "f_12275_"));
    public static final SoundEvent f_12313_ = new SoundEvent(new ResourceLocation("minecraft", "f_12313_"));
    public static final SoundEvent f_12321_ = new SoundEvent(new ResourceLocation("minecraft", "f_12321_"));
    public static final SoundEvent f_12442_ = new SoundEvent(new ResourceLocation("minecraft", "f_12442_"));
    public static final SoundEvent f_12446_ = new SoundEvent(new ResourceLocation("minecraft", "f_12446_"));
    public static final SoundEvent f_12490_ = new SoundEvent(new ResourceLocation("minecraft", "f_12490_"));
    public static final SoundEvent f_12512_ = new SoundEvent(new ResourceLocation("minecraft", "f_12512_"));
    public static final SoundEvent f_12513_ = new SoundEvent(new ResourceLocation("minecraft", "f_12513_"));
    public static final SoundEvent f_12553_ = new SoundEvent(new ResourceLocation("minecraft", "f_12553_"));
    public static final SoundEvent f_12599_ = new SoundEvent(new ResourceLocation("minecraft", "f_12599_"));
    public static final SoundEvent f_12601_ = new SoundEvent(new ResourceLocation("minecraft", "f_12601_"));
    public static final SoundEvent f_12616_ = new SoundEvent(new ResourceLocation("minecraft", "f_12616_"));
    public static final SoundEvent f_12626_ = new SoundEvent(new ResourceLocation("minecraft", "f_12626_"));
    public static final SoundEvent f_12627_ = new SoundEvent(new ResourceLocation("minecraft", "f_12627_"));
    public static final SoundEvent f_12630_ = new SoundEvent(new ResourceLocation("minecraft", "f_12630_"));
    public static final SoundEvent f_12644_ = new SoundEvent(new ResourceLocation("minecraft", "f_12644_"));
    public static final SoundEvent f_144108_ = new SoundEvent(new ResourceLocation("minecraft", "f_144108_"));
}
