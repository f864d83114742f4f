package com.solsanor.level.register;

import com.solsanor.level.register.entity.MultiBlockMeteorEntity;
import com.solsanor.level.register.entity.OverrideMirageZombie;
import com.solsanor.level.register.entity.item.entity.FishingHook;
import com.solsanor.level.register.entity.item.entity.ZombieFriendlySplashPotion;
import com.solsanor.level.register.entity.item.entity.ZombieFriendlyTippedArrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RegisterEntity {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "solsanor");

    public static final RegistryObject<EntityType<FishingHook>> FISHING_HOOK = ENTITIES.register("fishing_hook",
            () -> EntityType.Builder.<FishingHook>of(FishingHook::new, MobCategory.MISC).sized(0.25F, 0.25F).build("fishing_hook"));

    public static final RegistryObject<EntityType<MultiBlockMeteorEntity>> MULTI_BLOCK_METEOR = ENTITIES.register("multi_block_meteor",
            () -> EntityType.Builder.<MultiBlockMeteorEntity>of(MultiBlockMeteorEntity::new, MobCategory.MISC).sized(1.0F, 1.0F).build("multi_block_meteor"));

    public static final RegistryObject<EntityType<OverrideMirageZombie>> OVERRIDE_MIRAGE_ZOMBIE = ENTITIES.register("override_mirage_zombie",
            () -> EntityType.Builder.<OverrideMirageZombie>of(OverrideMirageZombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("override_mirage_zombie"));

    public static final RegistryObject<EntityType<ZombieFriendlySplashPotion>> ZOMBIE_SPLASH_POTION = ENTITIES.register("zombie_splash_potion",
            () -> EntityType.Builder.<ZombieFriendlySplashPotion>of(ZombieFriendlySplashPotion::new, MobCategory.MISC).sized(0.25F, 0.25F).build("zombie_splash_potion"));

    public static final RegistryObject<EntityType<ZombieFriendlyTippedArrow>> ZOMBIE_TIPPED_ARROW = ENTITIES.register("zombie_tipped_arrow",
            () -> EntityType.Builder.<ZombieFriendlyTippedArrow>of(ZombieFriendlyTippedArrow::new, MobCategory.MISC).sized(0.5F, 0.5F).build("zombie_tipped_arrow"));
}
