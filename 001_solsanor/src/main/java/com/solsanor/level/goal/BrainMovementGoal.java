/*
 * Controls vanilla zombie AI through one predicate: the start check and the continue check both
 * ask ActionArbiter.blocksVanillaMovement. With no tick or stop override, the goal's only effect
 * is to hold its flags while that answer is true. Its priority, set where it is registered,
 * decides which other goals it can displace.
 */
package com.solsanor.level.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Zombie;

/**
 * Reserves the MOVE and LOOK flags for the zombie's brain. It runs exactly while
 * ActionArbiter.blocksVanillaMovement holds (a brain driver claim, mounted movement, an equipment
 * switch or a ranged lease), so the vanilla goals that share those flags (strolling, village
 * walks, melee chasing, looking around) are stopped and cannot restart until the brain lets go.
 * The goal itself moves nothing: the brain behaviours and MountedMovement do the steering.
 */
public class BrainMovementGoal extends Goal {
    private final Zombie zombie;

    public BrainMovementGoal(Zombie zombie) {
        this.zombie = zombie;
        // The selector locks these flags; adding or removing one changes which vanilla goals are
        // held off.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return ActionArbiter.blocksVanillaMovement(this.zombie);
    }

    @Override
    public boolean m_8045_() {
        // Checked again on every selector pass, so the flags are handed back as soon as the brain
        // stops driving.
        return ActionArbiter.blocksVanillaMovement(this.zombie);
    }
}
