/*
 * Registers five entity types in the solsanor namespace. Each builder takes a constructor
 * reference, a spawn category and a hitbox width and height, and is built with its registry name
 * as the id. The suppliers run only when the deferred register fires, so the RegistryObjects
 * resolve after registration.
 */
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

    /**
     * A 0.25 × 0.25 box in MISC, the category that is not counted towards natural mob spawning.
     */
    public static final RegistryObject<EntityType<FishingHook>> FISHING_HOOK = ENTITIES.register("fishing_hook",
            () -> EntityType.Builder.<FishingHook>m_20704_(FishingHook::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("fishing_hook"));

    /**
     * A 1 × 1 hitbox.
     */
    public static final RegistryObject<EntityType<MultiBlockMeteorEntity>> MULTI_BLOCK_METEOR = ENTITIES.register("multi_block_meteor",
            () -> EntityType.Builder.<MultiBlockMeteorEntity>m_20704_(MultiBlockMeteorEntity::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20712_("multi_block_meteor"));

    /**
     * The only MONSTER entry, with the 0.6 × 1.95 box that a vanilla zombie uses.
     */
    public static final RegistryObject<EntityType<OverrideMirageZombie>> OVERRIDE_MIRAGE_ZOMBIE = ENTITIES.register("override_mirage_zombie",
            () -> EntityType.Builder.<OverrideMirageZombie>m_20704_(OverrideMirageZombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("override_mirage_zombie"));

    /**
     * A 0.25 box, matching the fishing hook.
     */
    public static final RegistryObject<EntityType<ZombieFriendlySplashPotion>> ZOMBIE_SPLASH_POTION = ENTITIES.register("zombie_splash_potion",
            () -> EntityType.Builder.<ZombieFriendlySplashPotion>m_20704_(ZombieFriendlySplashPotion::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("zombie_splash_potion"));

    /**
     * A 0.5 box.
     */
    public static final RegistryObject<EntityType<ZombieFriendlyTippedArrow>> ZOMBIE_TIPPED_ARROW = ENTITIES.register("zombie_tipped_arrow",
            () -> EntityType.Builder.<ZombieFriendlyTippedArrow>m_20704_(ZombieFriendlyTippedArrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("zombie_tipped_arrow"));
}
