/*
 * Makes a pathfinding mob step away from a nearby zombie that is busy with block targets or path
 * building. The start check picks the closest such zombie, claims the YIELD driver from
 * ActionArbiter and stores the worker's identifier under KEY_WORKER in persistent data. Later
 * calls look the worker up by that key and steer to random points away from it. On stop the key is
 * removed, navigation is halted if the driver is still owned, and the driver is released.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

public class AvoidBreakingBrickBehavior extends Behavior<Mob> {
    private static final double AVOID_DISTANCE = 2.0;
    private static final String KEY_WORKER = ModUtils.KeyWraps("avoid_breaking_worker");

    public AvoidBreakingBrickBehavior() {
        super(Map.of(), 20);
    }

    private boolean isWorking(Mob mob) {
        // A mob counts as working while any of the three block-position memories is present or its
        // path_building_active flag is set; the same test is applied to the mob itself and to
        // candidate workers.
        return mob.m_6274_().m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) ||
                mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get()) ||
                mob.getPersistentData().m_128471_(ModUtils.KeyWraps("path_building_active"));
    }

    private Mob getWorker(ServerLevel level, Mob mob) {
        if (!mob.getPersistentData().m_128403_(KEY_WORKER)) {
            return null;
        }
        // Returns null when the key is absent or the stored identifier no longer resolves to a
        // Mob, which ends the behavior in m_6737_.
        return level.m_8791_(mob.getPersistentData().m_128342_(KEY_WORKER)) instanceof Mob worker ? worker : null;
    }

    // Step away from the nearest zombie that is busy breaking or placing blocks
    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        if (!(mob instanceof PathfinderMob) || ActionArbiter.hasActiveDriver(mob) || isWorking(mob) || mob.m_20159_() || mob.m_20160_()) {
            return false;
        }
        Mob closest = null;
        // Starting the best distance at 4.0 means only workers measured below 4.0 can be chosen,
        // even inside the inflated box; m_6737_ reuses the same 4.0 bound.
        double closestDistance = 4.0;
        for (Mob worker : level.m_6443_(Mob.class, mob.m_20191_().m_82400_(AVOID_DISTANCE),
                other -> other != mob && other.m_6084_() && other instanceof Zombie && isWorking(other))) {
            double distance = mob.m_20280_(worker);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = worker;
            }
        }
        // The driver is claimed only after a worker is found, so a search that finds nothing never
        // takes it, and a failed claim keeps the behavior from starting.
        if (closest == null || !ActionArbiter.tryClaim(mob, ActionArbiter.Driver.YIELD)) {
            return false;
        }
        mob.getPersistentData().m_128362_(KEY_WORKER, closest.m_20148_());
        return true;
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        Mob worker = getWorker(level, mob);
        return ActionArbiter.owns(mob, ActionArbiter.Driver.YIELD) && !isWorking(mob) && !mob.m_20159_() && !mob.m_20160_()
                && worker != null && worker.m_6084_() && isWorking(worker) && mob.m_20280_(worker) < 4.0;
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        // Ownership is rechecked each tick because another driver may have claimed the mob, and a
        // mob that has started working itself stops retreating.
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.YIELD) || isWorking(mob)) {
            return;
        }
        Mob worker = getWorker(level, mob);
        if (worker == null || !(mob instanceof PathfinderMob pathfinder)) {
            return;
        }
        // A new retreat point is chosen when m_26571_ holds or on every tenth game tick; a null
        // point from the random search leaves the current path unchanged.
        if (mob.m_21573_().m_26571_() || gameTime % 10L == 0L) {
            Vec3 retreat = DefaultRandomPos.m_148407_(pathfinder, 4, 2, worker.m_20182_());
            if (retreat != null) {
                mob.m_21573_().m_26519_(retreat.f_82479_, retreat.f_82480_, retreat.f_82481_, 1.1);
            }
        }
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        // The key is dropped before the driver is released so a later start cannot reuse a stale
        // worker; navigation is stopped only while this behavior still owns the mob, leaving
        // another driver's path alone.
        mob.getPersistentData().m_128473_(KEY_WORKER);
        if (ActionArbiter.owns(mob, ActionArbiter.Driver.YIELD)) {
            mob.m_21573_().m_26573_();
        }
        ActionArbiter.release(mob, ActionArbiter.Driver.YIELD);
    }
}
