/*
 * Replaces the getClassification(Z) call inside NaturalSpawner.createState. Mob counting for spawn
 * caps then sees MISC for entity types that EodSpawnPopulation marks independent, and the normal
 * category for every other type.
 */
package com.solsanor.mixin;

import com.solsanor.event.helper.spawer.EodSpawnPopulation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Counts mobs of independent populations as MISC, so they stay out of the
 * vanilla natural mob caps.
 */
@Mixin(NaturalSpawner.class)
public abstract class EodNaturalMobCapMixin {

    @Redirect(method = "createState",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;getClassification(Z)Lnet/minecraft/world/entity/MobCategory;",
                    remap = false))
    private static MobCategory eod$independentPopulation(Entity entity, boolean forSpawnCount) {
        // Only the spawn-count query is changed; with forSpawnCount false, or for a type that is
        // not independent, the entity's own classification is returned.
        if (forSpawnCount && EodSpawnPopulation.isIndependent(entity.m_19880_())) {
            return MobCategory.MISC;
        }
        return entity.getClassification(forSpawnCount);
    }
}
