/*
 * Every method here has an empty body, and the class and its methods are marked deprecated, so
 * calls to init, initGoal, tickUpdateGoals or the dynamic goal methods have no effect.
 */
package com.solsanor.event.helper;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.monster.Zombie;

@Deprecated
public class GoalHelper {

    @Deprecated
    public static void init() {}

    @Deprecated
    public static void initGoal(GoalSelector goal, Mob mob) {}

    @Deprecated
    public static void tickUpdateGoals(Zombie zombie) {}

    @Deprecated
    public static void dynamicRemoveGoal(GoalSelector goal, Zombie zombie, String behaviorKey) {}

    @Deprecated
    public static void dynamicAddGoal(GoalSelector goal, Zombie zombie, String behaviorKey) {}
}
