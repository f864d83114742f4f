/*
 * Extends the fly node evaluator so that, after the parent setup for a region and mob, field
 * f_77316_ grows by a rounded-up extra height.
 */
package com.solsanor.level.goal.path;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.FlyNodeEvaluator;

import org.jetbrains.annotations.NotNull;

public class FlyNodeEvalRider extends FlyNodeEvaluator {
    @Override
    public void m_6028_(@NotNull PathNavigationRegion pLevel,@NotNull Mob pMob) {
        super.m_6028_(pLevel, pMob);
        double mountHeight = EntityType.f_20509_.m_20680_().f_20378_ * 0.35 + pMob.m_6049_();
        // Math.ceil rounds up, so a computed 1.2 adds 2.
        f_77316_ += (int) Math.ceil(mountHeight);
    }
}
