/*
 * Lets a mob walk to a nearby dropped equipment item and store it in its ZombieVirtualInventory,
 * equipping weapons or armor that score higher than what it wears. The cooldown and the chosen
 * item's entity id live in the mob's persistent data rather than in fields, so one instance can
 * serve many mobs. Starting needs the AI config switches, no other ActionArbiter driver blocking,
 * zero cooldown, no live target, a random roll and an item within 8 blocks, and then claims the
 * PICKUP driver. Ticking paths to the item and picks it up once close; stopping clears the item,
 * halts navigation if still owned, releases the driver and sets the cooldown.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;

/**
 * 捡起装备
 */
public class PickupEquipmentBehavior extends Behavior<Mob> {

    /**
     * Persistent-data keys; the cooldown is an int counter and the target is an entity id.
     */
    private static final String KEY_COOLDOWN        = ModUtils.KeyWraps("pickup_cooldown");
    private static final String KEY_TARGET_ITEM_ID  = ModUtils.KeyWraps("pickup_target_id");

    public PickupEquipmentBehavior() {
        // No memory requirements; 100 is passed as the Behavior duration argument.
        super(Map.of(), 100);
    }

    private int getCooldown(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_COOLDOWN);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_COOLDOWN, val);
    }

    private ItemEntity getTargetItem(ServerLevel level, Mob mob) {
        // setTargetItem removes the key, and a removed key reads back here as 0, meaning no
        // target; an id that no longer resolves to a live ItemEntity also gives null.
        int id = mob.getPersistentData().m_128451_(KEY_TARGET_ITEM_ID);
        if (id == 0) return null;
        if (level.m_6815_(id) instanceof ItemEntity item && item.m_6084_()) return item;
        return null;
    }

    private void setTargetItem(Mob mob, ItemEntity item) {
        if (item == null) {
            mob.getPersistentData().m_128473_(KEY_TARGET_ITEM_ID);
        } else {
            mob.getPersistentData().m_128405_(KEY_TARGET_ITEM_ID, item.m_19879_());
        }
    }

    // ========== 进入条件 m_6114_ ==========
    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        if (!isAiEnabled()) return false;
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.PICKUP)) return false;

        int cd = getCooldown(mob);
        // The counter drops by one per start check, not per game tick, so 100 means 100 rejected
        // start checks before the next search.
        if (cd > 0) { setCooldown(mob, cd - 1); return false; }

        // 战斗时不捡
        if (mob.m_5448_() != null && mob.m_5448_().m_6084_()) return false;

        // 降低频率：约 21% 的概率进行检查
        if (mob.m_217043_().m_188503_(100) > 20) return false;

        ItemEntity nearby = findNearbyEquipment(level, mob);
        if (nearby == null) return false;

        // If another driver holds the arbiter, the claim fails and no item id is stored.
        if (!ActionArbiter.tryClaim(mob, ActionArbiter.Driver.PICKUP)) return false;
        setTargetItem(mob, nearby);
        return true;
    }

    // ========== 持续条件 m_6737_ ==========
    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        ItemEntity target = getTargetItem(level, mob);
        // 64 is 8 squared, matching the search radius; gaining a live attack target or losing
        // ownership ends the behavior.
        return isAiEnabled()
            && ActionArbiter.owns(mob, ActionArbiter.Driver.PICKUP)
            && (mob.m_5448_() == null || !mob.m_5448_().m_6084_())
            && target != null
            && target.m_6084_()
            && mob.m_20280_(target) <= 64.0;
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        ItemEntity target = getTargetItem(level, mob);
        if (target != null) {
            // Starts pathing at speed 1.0 toward the item chosen in the start check.
            mob.m_21573_().m_5624_(target, 1.0);
        }
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        ItemEntity target = getTargetItem(level, mob);
        if (target == null || !target.m_6084_()) {
            return;
        }

        // Re-paths whenever navigation reports done (m_26571_), so an item that moved is followed
        // again.
        if (mob.m_21573_().m_26571_()) {
            mob.m_21573_().m_5624_(target, 1.0);
        }

        // 2.25 is 1.5 squared. Clearing the id afterwards makes the continue check fail, which
        // leads to the stop method.
        if (mob.m_20280_(target) < 2.25) {
            pickup(mob, target);
            setTargetItem(mob, null);
        }
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        setTargetItem(mob, null);
        // Navigation is stopped only while this driver still owns the mob, so another driver's
        // movement is not cancelled.
        if (ActionArbiter.owns(mob, ActionArbiter.Driver.PICKUP)) {
            mob.m_21573_().m_26573_();
        }
        ActionArbiter.release(mob, ActionArbiter.Driver.PICKUP);
        // Every stop, success or not, sets 100 so searching pauses.
        setCooldown(mob, 100);
    }

    // ========== 工具方法 ==========
    private ItemEntity findNearbyEquipment(ServerLevel level, Mob mob) {
        // Returns the first qualifying item in list order, not the nearest one.
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, mob.m_20191_().m_82400_(8.0));
        for (ItemEntity item : items) {
            if (item.m_6084_() && !item.m_32055_().m_41619_() && isEquipment(item.m_32055_())) {
                return item;
            }
        }
        return null;
    }

    private boolean isEquipment(ItemStack stack) {
        Item item = stack.m_41720_();
        return item instanceof SwordItem
            || item instanceof AxeItem
            || item instanceof ArmorItem
            || item instanceof ShieldItem
            || item instanceof BowItem
            || item instanceof CrossbowItem
            || item instanceof TridentItem
            || item instanceof DiggerItem
            || RangedCombatHelper.rangedFamily(stack) >= 0;
    }

    private void pickup(Mob mob, ItemEntity targetItem) {
        // Config is rechecked because it can change between the start check and reaching the item.
        if (!isAiEnabled()) return;
        ItemStack stack = targetItem.m_32055_();
        if (stack.m_41619_()) return;

        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv == null) return;

        // 先尝试装入背包
        ItemStack candidate = stack.m_41777_();
        int originalCount = stack.m_41613_();
        int remaining = inv.addItem(candidate);
        stack.m_41764_(remaining);
        // Equipping is attempted only when at least one item was stored.
        if (remaining < originalCount) {
            if (candidate.m_41720_() instanceof SwordItem || candidate.m_41720_() instanceof AxeItem) {
                // Weapon equipping is additionally gated by the sword config switches.
                if (ConfigData.isDayEnable("sword") && ConfigData.isModeEnable("sword_enable")) {
                    if (shouldReplaceMainHand(mob, candidate)) {
                        inv.swapToHandExact(InteractionHand.MAIN_HAND, candidate);
                    }
                }
            } else if (candidate.m_41720_() instanceof ArmorItem armor) {
                EquipmentSlot slot = armor.m_40402_();
                ItemStack old = mob.m_6844_(slot);
                // An empty slot always takes the new armor; otherwise it must score strictly
                // higher than the worn piece.
                if (old.m_41619_() || getItemValue(candidate) > getItemValue(old)) {
                    inv.swapEquipmentExact(slot, candidate);
                }
            }
        }

        // 只有物品被完全消化才删除实体
        if (stack.m_41619_()) {
            // A partly stored stack keeps its entity so the rest can be picked up later.
            targetItem.m_146870_();
        }

        // Saved once after inventory and equipment changes.
        inv.saveToNBT();
    }

    private boolean shouldReplaceMainHand(Mob mob, ItemStack newItem) {
        ItemStack cur = mob.m_21205_();
        return cur.m_41619_() || getItemValue(newItem) > getItemValue(cur);
    }

    private boolean isAiEnabled() {
        return ConfigData.isDayEnable("enable")
                && ConfigData.isModeEnable("goal_enable");
    }

    /**
     * Scores are compared only within the same slot or hand. Items without durability count a
     * ratio of 1.0. For example, armor with defense 3, enchantment levels totalling 9 and half
     * durability scores 3 + 9 + 0.5 × 2 = 13.
     */
    private double getItemValue(ItemStack stack) {
        if (stack.m_41619_()) return 0.0;
        Item item = stack.m_41720_();
        if (item instanceof ArmorItem armor) {
            double defense = armor.m_40404_();
            double enchantment = stack.getAllEnchantments().values().stream().mapToInt(Integer::intValue).sum();
            double durabilityRatio = stack.m_41763_() ? (double) (stack.m_41776_() - stack.m_41773_()) / stack.m_41776_() : 1.0;
            return defense + enchantment + durabilityRatio * 2.0;
        } else if (item instanceof TieredItem tieredItem) {
            double attack = tieredItem.m_43314_().m_6631_();
            double enchantment = stack.getAllEnchantments().values().stream().mapToInt(Integer::intValue).sum();
            double durabilityRatio = stack.m_41763_() ? (double) (stack.m_41776_() - stack.m_41773_()) / stack.m_41776_() : 1.0;
            return attack + enchantment + durabilityRatio * 1.5;
        } else if (item instanceof ShieldItem) {
            // Shields and bows use getEnchantmentValue instead of summing enchantment levels.
            double enchantment = stack.getEnchantmentValue();
            double durabilityRatio = stack.m_41763_() ? (double) (stack.m_41776_() - stack.m_41773_()) / stack.m_41776_() : 1.0;
            return 1.0 + enchantment + durabilityRatio;
        } else if (item instanceof BowItem || item instanceof CrossbowItem) {
            double enchantment = stack.getEnchantmentValue();
            double durabilityRatio = stack.m_41763_() ? (double) (stack.m_41776_() - stack.m_41773_()) / stack.m_41776_() : 1.0;
            return 3.0 + enchantment + durabilityRatio;
        }
        // Any other item scores a flat 1.0.
        return 1.0;
    }

}
