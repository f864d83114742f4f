/*
 * Builds a scaled-up mob from an entity type, sets it at a block centre with a random yaw, and
 * adds it to the world only if it still fits after the Forge finalize-spawn event. prepareGiantMob
 * must run before the space checks, because it applies the scale and refreshes the size those
 * checks measure. Attributes grow on a square-root curve with fixed caps. Every mob that does not
 * end up in the world goes to SpawnCleanup.
 */
package com.solsanor.event.helper.spawer;

import com.solsanor.utils.IMobSizeMutable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.ForgeEventFactory;

public class GiantMobSpawnerHelper {

    /**
     * Creates, prepares and validates a giant mob before adding it to the world.
     * Anything that ends up not added is discarded.
     */
    public static Mob spawnGiantMob(ServerLevel world, EntityType<?> type, BlockPos pos, float scale,
            MobSpawnType spawnType) {
        Entity entity = type.m_20615_(world);
        // A null result or a non-Mob entity is handed to discardUnadded, which ignores null and
        // discards the rest, so the caller only ever gets a Mob or null.
        if (!(entity instanceof Mob mob)) {
            SpawnCleanup.discardUnadded(entity);
            return null;
        }
        // busySpawning is shared static state naming the mob currently being finalized; saving the
        // previous value and restoring it in finally keeps an outer spawn's value intact if this
        // call is nested inside one.
        Mob previousBusy = SpawnerHelper.busySpawning;
        try {
            mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    world.f_46441_.m_188501_() * 360.0F, 0.0F);
            prepareGiantMob(mob, scale);
            if (!SpawnerHelper.hasPhysicalSpace(world, mob)) {
                return null;
            }
            SpawnerHelper.busySpawning = mob;
            ForgeEventFactory.onFinalizeSpawn(mob, world, world.m_6436_(pos), spawnType, null, null);
            // Space is checked a second time so the result reflects the mob as the finalize
            // handlers left it, not only as it was before they ran.
            if (mob.isSpawnCancelled() || !SpawnerHelper.hasPhysicalSpace(world, mob)) {
                return null;
            }
            if (!mob.isAddedToWorld()) {
                world.m_8860_(mob);
            }
            return mob.isAddedToWorld() && !mob.m_213877_() ? mob : null;
        } finally {
            SpawnerHelper.busySpawning = previousBusy;
            // Runs on every early return as well as on success; a mob that was really added is
            // left alone because discardUnadded skips added entities.
            SpawnCleanup.discardUnadded(mob);
        }
    }

    /**
     * Applies the scale, refreshes the dimensions, adjusts attributes and adds
     * the giant tags.
     */
    public static void prepareGiantMob(Mob mob, float scale) {
        // NaN, infinities, zero and negative scales all fall back to 1.0, which also makes the
        // attribute step below do nothing.
        if (!Float.isFinite(scale) || scale <= 0F)
            scale = 1.0f;

        // Only mobs implementing IMobSizeMutable store the scale; others still get the attribute
        // changes and tags.
        if (mob instanceof IMobSizeMutable sizeMutable) {
            sizeMutable.solsanor$setCustomScale(scale);
        }

        mob.m_6210_();

        adjustAttributesForSize(mob, scale);

        // spawner_system_generated is one of the tags EodSpawnPopulation.isIndependent recognises.
        mob.m_20049_("spawner_system_generated");
        mob.m_20049_("giant_mob_generated");
        mob.m_20049_("prevent_replacement");
    }

    private static void adjustAttributesForSize(Mob mob, float scale) {
        if (scale <= 1.0f)
            return;

        // Example at scale 4: the factor is 2, so 20 base health becomes 40, 3 attack becomes 3 +
        // 3 = 6, and knockback resistance rises by 0.6.
        double curveFactor = Math.sqrt(scale);

        var healthAttr = mob.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            double baseHp = healthAttr.m_22115_();

            double newHp = baseHp * curveFactor;
            if (newHp > 2000)
                newHp = 2000;
            healthAttr.m_22100_(newHp);
            // Current health is raised to the new maximum so the mob starts at full health.
            mob.m_21153_(mob.m_21233_());
        }

        var dmgAttr = mob.m_21051_(Attributes.f_22281_);
        if (dmgAttr != null) {
            double baseDmg = dmgAttr.m_22115_();

            double bonus = baseDmg * (curveFactor - 1.0);
            if (bonus > 50)
                bonus = 50;
            dmgAttr.m_22100_(baseDmg + bonus);
        }

        var kbRes = mob.m_21051_(Attributes.f_22278_);
        if (kbRes != null) {
            double kbBonus = (scale - 1.0f) * 0.2;
            kbRes.m_22100_(Math.min(1.0, kbRes.m_22115_() + kbBonus));
        }

        if (mob.m_21051_(ForgeMod.ENTITY_REACH.get()) != null) {
            var reach = mob.m_21051_(ForgeMod.ENTITY_REACH.get());
            if (reach != null) {
                // The bonus is capped at 12, so scale 4 adds 3.2 but scale 20 adds 12 rather than
                // 16.
                double bonus = Math.min(12.0, scale * 0.8);
                reach.m_22100_(reach.m_22115_() + bonus);
            }
        }
        if (mob.m_21051_(ForgeMod.BLOCK_REACH.get()) != null) {
            var br = mob.m_21051_(ForgeMod.BLOCK_REACH.get());
            if (br != null) {
                double bonus = Math.min(12.0, scale * 0.8);
                br.m_22100_(br.m_22115_() + bonus);
            }
        }

        var fr = mob.m_21051_(Attributes.f_22277_);
        if (fr != null) {

            double followBonus = 16.0 + (scale * 3.0);
            // Follow range is never lowered below its base by the scale bonus, but the result is
            // always clamped to 64; scale 20 gives 76, which becomes 64.
            fr.m_22100_(Math.min(64.0, Math.max(fr.m_22115_(), followBonus)));
        }
    }
}
