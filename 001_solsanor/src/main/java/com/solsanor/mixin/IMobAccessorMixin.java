package com.solsanor.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes vanilla mob goal-selector fields that are not otherwise reachable. */
@Mixin(Mob.class)
public interface IMobAccessorMixin {
    /**
     * Returns the mob's own selectors, so goals added through them take effect on that mob.
     */
    @Accessor("goalSelector")
    GoalSelector getGoalSelector();

    @Accessor("targetSelector")
    GoalSelector getTargetSelector();
}
