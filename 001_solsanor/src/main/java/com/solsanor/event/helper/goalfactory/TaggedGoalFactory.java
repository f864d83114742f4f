/*
 * Gives a zombie a behavior tied to equipment in one slot and remembers the choice per zombie as a
 * true or false flag in its persistent data. setupEquipment settles the flag once: it keeps an
 * existing record, restores a packed item, accepts an already filled slot, or rolls the configured
 * probability. injectGoal then adds the goal only for flagged zombies. removeGoal strips the
 * goals, packs the slot item under a second key and runs the optional callback, and
 * unpackEquipment can later put the item back. Zombies marked as giant by tag or key, or scaled
 * above 1.5, are excluded throughout, and certain spawn items are cleared from them.
 */
package com.solsanor.event.helper.goalfactory;

import com.solsanor.config.ConfigData;
import com.solsanor.utils.IMobSizeMutable;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public class TaggedGoalFactory implements GoalFactory {

    private final String behaviorName;
    // 由行为名派生的标签
    private final String nbtKey;
    /**
     * Derived the same way from behaviorName plus "_bag", so the packed item lives under its own
     * key, separate from the flag.
     */
    private final String bagKey;
    private final String probabilityKey; // 配置文件中的概率键

    private final EquipmentSlot targetSlot;

    private final Supplier<Boolean> globalCondition;       // 前置条件
    private final Consumer<Zombie> equipmentInstaller;
    private final BiConsumer<GoalSelector, Zombie> goalInjector;
    private final Class<?> goalClassToRem;

    private Consumer<Zombie> onRemoveCallback = null;
    public TaggedGoalFactory(String behaviorName,
                             String probabilityKey,
                             Supplier<Boolean> globalCondition,
                             EquipmentSlot targetSlot,
                             Class<?> goalClassToRem,
                             Consumer<Zombie> installer,
                             BiConsumer<GoalSelector, Zombie> injector) {
        this.behaviorName = behaviorName;
        this.nbtKey = ModUtils.KeyWraps(behaviorName);
        this.bagKey = ModUtils.KeyWraps(behaviorName+"_bag");
        this.probabilityKey = probabilityKey;
        this.targetSlot = targetSlot;
        this.globalCondition = globalCondition;
        this.goalClassToRem = goalClassToRem;
        this.equipmentInstaller = installer;
        this.goalInjector = injector;
    }
    /**
     * Returns this so the callback can be attached in the same expression that builds the factory.
     * Calling it again replaces the earlier callback.
     */
    public TaggedGoalFactory withOnRemove(Consumer<Zombie> callback) {
        this.onRemoveCallback = callback;
        return this;
    }
    // 巨兽检测
    private boolean isForbiddenGiant(Zombie zombie) {
        // Either marker is enough on its own. The scale check below only runs for zombies that
        // have neither.
        if (zombie.m_19880_().contains("giant_mob_generated") || zombie.getPersistentData().m_128441_(ModUtils.KeyWraps("gigantic"))) {
            return true;
        }
        if (zombie instanceof IMobSizeMutable sizeMutable) {
            // The comparison is strict: a scale of exactly 1.5 is still allowed, while 1.6 is
            // forbidden. Zombies that don't implement IMobSizeMutable count as normal size.
            return sizeMutable.solsanor$getCustomScale() > 1.5f;
        }
        return false;
    }

    @Override
    public boolean shouldApply(Zombie zombie) {

        // 进行巨兽拦截
        if (isForbiddenGiant(zombie)) {
            return false;
        }

        // 仅检查前置条件，不参与背包解包
        return this.globalCondition.get();
    }

    @Override
    public String getBehaviorName() {
        return this.behaviorName;
    }

    @Override
    public void setupEquipment(Zombie zombie) {
        // 进行巨兽拦截
        if (isForbiddenGiant(zombie)) {
            // Because the flag is written as false, injectGoal and packEquipment would skip this
            // zombie even without their own giant checks.
            zombie.getPersistentData().m_128379_(nbtKey, false);
            stripIllegalSpawnEquipment(zombie);
            return;
        }
        // 【1. 血脉覆写拦截】 借尸还魂时，如果尸体生前就有过记录，直接继承，不要重新roll点！
        if(zombie.getPersistentData().m_128441_(nbtKey)){
            return;
        }

        // 【2. 背包脱水】 背包中有装备时直接取出装回
        if (this.unpackEquipment(zombie)) {
            zombie.getPersistentData().m_128379_(nbtKey, true);
            return;
        }
        // 【3. 槽位占用检查】 检查该槽位是否已有装备
        if (!zombie.m_6844_(targetSlot).m_41619_()) {
            // 槽位已有装备，视为已装配
            zombie.getPersistentData().m_128379_(nbtKey, true);
            return;
        }

        // 【4. 常规新生】 纯净出生，执行概率判定
        if (ConfigData.CheckProbabilityFloat(this.probabilityKey)) {
            this.equipmentInstaller.accept(zombie);
            zombie.getPersistentData().m_128379_(nbtKey, true);
        } else {
            // 标记为未选中，之后不再重新判定
            zombie.getPersistentData().m_128379_(nbtKey, false);
        }
    }



    @Override
    public void injectGoal(GoalSelector goalSelector,  Zombie zombie) {
        // 巨兽不注入
        if (isForbiddenGiant(zombie)) {
            return;
        }
        // 仅对带标签的僵尸注入 AI
        if (zombie.getPersistentData().m_128471_(nbtKey) ) {
            // With no goal class there is no duplicate check, so repeated calls inject repeatedly.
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
    }

    @Override
    public void removeGoal(GoalSelector goalSelector,  Zombie zombie) {
        if (goalClassToRem != null) {
            List<Goal> toRemove = goalSelector.m_148105_().stream()
                    .map(WrappedGoal::m_26015_)
                    .filter(goalClassToRem::isInstance)
                    .toList();
            toRemove.forEach(goalSelector::m_25363_);
        }
        // Packing runs before the callback, so for a flagged zombie holding an item the callback
        // already sees an empty slot.
        this.packEquipment(zombie);
        this.onRemove(zombie);
    }

    @Override
    public void onRemove(Zombie zombie) {
        // 如果设置了 onRemoveCallback，则触发它
        if (onRemoveCallback != null) {
            onRemoveCallback.accept(zombie);
        }
    }

    @Override
    public void packEquipment(Zombie zombie) {
        // 巨兽不处理
        if (isForbiddenGiant(zombie)) {
            return;
        }

        // Only flagged zombies are packed, so an unflagged zombie keeps whatever is in its slot.
        if (zombie.getPersistentData().m_128471_(nbtKey)) {
            ItemStack currentItem = zombie.m_6844_(targetSlot);

            if (!currentItem.m_41619_()) {
                CompoundTag itemTag = new CompoundTag();
                currentItem.m_41739_(itemTag);
                // 装箱至背包
                zombie.getPersistentData().m_128365_(this.bagKey, itemTag);
                // 清空槽位 (使用空物品保证视觉剥离)
                zombie.m_8061_(targetSlot, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public boolean unpackEquipment(Zombie zombie) {
        // 巨兽不处理
        if (isForbiddenGiant(zombie)) {
            return false;
        }

        if (zombie.getPersistentData().m_128441_(this.bagKey)) {
            CompoundTag itemTag = zombie.getPersistentData().m_128469_(bagKey);
            ItemStack savedStack = ItemStack.m_41712_(itemTag);

            // If the slot is already occupied, the snapshot is kept and false is returned, so a
            // later call can still restore it.
            if (!savedStack.m_41619_() && zombie.m_6844_(targetSlot).m_41619_()) {
                // 装回槽位
                zombie.m_8061_(targetSlot, savedStack);
                // 设置掉落概率
                zombie.m_21409_(targetSlot, -1.0F);
                // 删除背包快照
                zombie.getPersistentData().m_128473_(bagKey);
                return true; // 成功取回
            }
        }
        return false; // 背包为空
    }
    /**
     * Called only on the giant path of setupEquipment. It empties the slot when the item matches
     * one of the listed items or the block item, or when its tag has the checked marker key. Any
     * other item is left in place.
     */
    private void stripIllegalSpawnEquipment(Zombie giant) {
        net.minecraft.world.item.ItemStack item = giant.m_6844_(this.targetSlot);
        if (item.m_41619_()) return;

        if (item.m_150930_(Items.f_41996_) ||
                item.m_150930_(Items.f_41855_) ||
                item.m_150930_(Items.f_42740_) ||
                item.m_150930_(Items.f_42584_) ||
                item.m_150930_(Items.f_42523_) ||
                item.m_150930_(Items.f_42411_) ||
                item.m_150930_(Items.f_42717_) ||
                item.m_150930_(Items.f_42713_) ||
                item.m_150930_(Blocks.f_50652_.m_5456_()) ||
                item.m_41784_().m_128441_("tacz_zombie_item") ||
                item.m_150930_(Items.f_42385_) ||
                item.m_150930_(Items.f_42390_) ||
                item.m_150930_(Items.f_42395_)) {

            giant.m_8061_(this.targetSlot, net.minecraft.world.item.ItemStack.f_41583_);
        }
    }

}
