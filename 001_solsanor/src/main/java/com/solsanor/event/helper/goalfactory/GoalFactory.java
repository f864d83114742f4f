/*
 * Contract for a zombie behavior that can be switched on and off: an applicability check,
 * equipment setup, adding and removing goals, and packing equipment aside to restore it later.
 */
package com.solsanor.event.helper.goalfactory;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.monster.Zombie;

public interface GoalFactory {
    boolean shouldApply(Zombie zombie);

    String getBehaviorName();
    void setupEquipment(Zombie zombie);
    void injectGoal(GoalSelector goalSelector, Zombie zombie);
    void removeGoal(GoalSelector goalSelector, Zombie zombie);
    void onRemove(Zombie zombie);
    void packEquipment(Zombie zombie);
    // 返回 true 代表已从背包中取回装备并装回槽位
    boolean unpackEquipment(Zombie zombie);
}
