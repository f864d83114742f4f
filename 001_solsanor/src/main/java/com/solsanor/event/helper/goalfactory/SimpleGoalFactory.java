/*
 * Implements the behavior contract with no equipment handling. Whether it applies comes only from
 * a supplied condition, and goals are added through a supplied injector. When a goal class is
 * given, it both stops duplicate injection and selects which goals removal strips. removeGoal then
 * calls onRemove, which does nothing here.
 */
package com.solsanor.event.helper.goalfactory;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;

public class SimpleGoalFactory implements GoalFactory {

    private final String behaviorName;
    private final Supplier<Boolean> condition;
    private final BiConsumer<GoalSelector, Zombie> goalInjector;

    private final Class<?> goalClassToRem;


    public SimpleGoalFactory(String behaviorName, Supplier<Boolean> condition,Class<?> goalClassToRem, BiConsumer<GoalSelector, Zombie> goalInjector) {
        this.behaviorName = behaviorName;
        this.condition = condition;
        this.goalClassToRem = goalClassToRem;
        this.goalInjector = goalInjector;
    }

    @Override
    public String getBehaviorName() {
        return this.behaviorName;
    }

    @Override
    public boolean shouldApply(Zombie zombie) {
        // The zombie is ignored, so every zombie gets the same answer from the supplier at the
        // time of the call.
        return this.condition.get();
    }

    @Override
    public void setupEquipment(Zombie zombie) {
    }

    @Override
    public void injectGoal(GoalSelector goalSelector, Zombie zombie) {
        // Without a goal class there is no way to detect an existing copy, so each call injects
        // again.
        if (goalClassToRem == null) {
            goalInjector.accept(goalSelector, zombie);
            return;
        }
        // 已有同类 goal 时不重复注入
        boolean alreadyHas = goalSelector.m_148105_().stream()
                .anyMatch(wg -> goalClassToRem.isInstance(wg.m_26015_()));
        if (!alreadyHas) {
            goalInjector.accept(goalSelector, zombie);
        }

    }

    @Override
    public void removeGoal(GoalSelector goalSelector, Zombie zombie) {
        if (goalClassToRem != null) {
            // Matches are collected into a list before removal, so the selector's goals are not
            // changed while they are still being streamed.
            List<Goal> toRemove = goalSelector.m_148105_().stream()
                    .map(WrappedGoal::m_26015_)
                    .filter(goalClassToRem::isInstance)
                    .toList();
            toRemove.forEach(goalSelector::m_25363_);
        }
        onRemove(zombie);
    }
    @Override
    public void onRemove(Zombie zombie) {

    }
    @Override
    public void packEquipment(Zombie zombie) {

    }
    @Override
    public boolean unpackEquipment(Zombie zombie) {

        return false;
    }


}
