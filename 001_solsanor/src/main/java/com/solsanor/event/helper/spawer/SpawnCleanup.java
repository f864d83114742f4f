/*
 * Undoes the per-zombie AI bookkeeping and discards an entity that was built but never added to a
 * world, so that these registries do not keep entries for a mob that never lived. The call is
 * meant to be safe to make unconditionally: null and added entities are skipped.
 */
package com.solsanor.event.helper.spawer;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.goal.ShieldCombatHelper;
import com.solsanor.level.goal.ZombieAiScheduler;
import com.solsanor.level.goal.brains.PathBuildingBehavior;
import com.solsanor.level.goal.brains.SensoryTrackerBehavior;
import com.solsanor.level.goal.brains.TacticalSwapBehavior;
import com.solsanor.level.inventory.ZombieVirtualInventory;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;

/**
 * Cleanup path for entities that were constructed but never added to a world:
 * clears zombie AI registrations and discards the entity.
 */
public final class SpawnCleanup {
    private SpawnCleanup() {
    }

    public static void discardUnadded(Entity entity) {
        // Added entities are owned by the world and must not be discarded here.
        if (entity == null || entity.isAddedToWorld()) {
            return;
        }
        // The zombie registries are cleared only on the server side of the entity's level;
        // client-side entities go straight to the discard step.
        if (entity instanceof Zombie zombie && !entity.m_9236_().m_5776_()) {
            GoalTracker.unregister(zombie);
            SensoryTrackerBehavior.REGISTRY.remove(zombie.m_20148_());
            TacticalSwapBehavior.cleanup(zombie);
            RangedCombatHelper.clear(zombie);
            ShieldCombatHelper.clear(zombie);
            PathBuildingBehavior.clearState(zombie);
            ActionArbiter.remove(zombie);
            ZombieAiScheduler.remove(zombie);
            ZombieVirtualInventory.cleanupInventory(zombie);
        }
        // Skips entities that are already removed, so a second call does not discard twice.
        if (!entity.m_213877_()) {
            entity.m_146870_();
        }
    }
}
