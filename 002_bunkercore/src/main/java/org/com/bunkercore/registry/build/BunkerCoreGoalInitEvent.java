/*
 * Forge event that exposes an entity and its goal selector as public, mutable fields; initGoal
 * passes a priority and goal to whatever selector pGoalSelector holds at call time.
 */
package org.com.bunkercore.registry.build;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraftforge.eventbus.api.Event;

public class BunkerCoreGoalInitEvent extends Event {
    public LivingEntity pLivingEntity;
    public GoalSelector pGoalSelector;

    public BunkerCoreGoalInitEvent(LivingEntity pLivingEntity, GoalSelector pGoalSelector) {
        this.pLivingEntity = pLivingEntity;
        this.pGoalSelector = pGoalSelector;
    }

    public void initGoal(int priority, Goal goal){
        pGoalSelector.m_25352_(priority, goal);
    }


}
