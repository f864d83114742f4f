/*
 * Lets a mob eat food from its hands, or from its virtual inventory, when its health is low, then
 * heals it and applies effects. The start check gates on config, equipment and gun activity and
 * health, and may move food into the main hand from the inventory. Start records the hand and
 * stack and begins using the item. Each tick advances a counter kept in the mob's persistent data;
 * at 32 ticks the effects apply and one item is used up. The hand and stack fields are shared
 * between start, finishing and stop.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EatGoldenAppleBehavior extends Behavior<Mob> {
    private static final String KEY_EAT_TICK = ModUtils.KeyWraps("food_eat_tick");
    private static final int EAT_DURATION = 32;

    private ItemStack eatingStack = ItemStack.f_41583_;
    private InteractionHand eatingHand;

    public EatGoldenAppleBehavior() {
        // No memory requirements, and a 40-tick run limit, so the 32-tick eat normally finishes
        // first.
        super(Map.of(), 40);
    }

    private int getEatTick(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_EAT_TICK);
    }

    private void setEatTick(Mob mob, int value) {
        mob.getPersistentData().m_128405_(KEY_EAT_TICK, value);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        if (!ConfigData.isDayEnable("golden_apple") || !ConfigData.isModeEnable("golden_apple_enable"))
            return false;
        if (EquipmentActionLock.isSwitching(mob)) return false;
        if (RangedCombatHelper.isGunActionBusy(mob)) return false;
        if (mob.m_6117_()) return false;

        // A mob at 12 of 20 health has ratio 0.60 and may eat; at 13 of 20, 0.65 blocks it.
        float hpRatio = mob.m_21223_() / mob.m_21233_();
        if (hpRatio > 0.60f) return false;

        // Short-circuit order matters: the inventory swap happens only when neither hand already
        // holds food, so the start check itself can change equipment.
        return getFoodHand(mob) != null || tryEquipFromInventory(mob);
    }

    private InteractionHand getFoodHand(Mob mob) {
        if (isEdible(mob.m_21120_(InteractionHand.MAIN_HAND))) return InteractionHand.MAIN_HAND;
        if (isEdible(mob.m_21120_(InteractionHand.OFF_HAND))) return InteractionHand.OFF_HAND;
        return null;
    }

    private boolean isEdible(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        // No entity is passed here, so food properties that depend on the eater are not
        // considered.
        return item.m_41472_() || item.getFoodProperties(stack, null) != null;
    }

    private boolean tryEquipFromInventory(Mob mob) {
        if (!ZombieVirtualInventory.hasInventory(mob)) return false;
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv == null) return false;
        // The two specific items are preferred, in this order, before any other edible stack in
        // the inventory.
        if (inv.hasItem(Items.f_42437_, 1))
            return inv.swapToHand(InteractionHand.MAIN_HAND, Items.f_42437_);
        if (inv.hasItem(Items.f_42436_, 1))
            return inv.swapToHand(InteractionHand.MAIN_HAND, Items.f_42436_);
        ItemStack foodStack = inv.findFirst(this::isEdible);
        if (!foodStack.m_41619_()) return inv.swapToHandExact(InteractionHand.MAIN_HAND, foodStack);
        return false;
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        // Stops once food leaves both hands or the counter reaches 32.
        return getFoodHand(mob) != null && getEatTick(mob) < EAT_DURATION;
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        // Resetting here keeps a count left over from an interrupted meal from shortening this
        // one.
        setEatTick(mob, 0);
        InteractionHand hand = getFoodHand(mob);
        if (hand != null) {
            eatingHand = hand;
            eatingStack = mob.m_21120_(hand);
            mob.m_6672_(hand);
        }
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        int eatTick = getEatTick(mob) + 1;
        setEatTick(mob, eatTick);

        // Over 32 ticks the sound plays at ticks 4, 8 and so on through 32, eight times.
        if (eatTick % 4 == 0)
            mob.m_5496_(SoundEvents.f_11912_, 0.5F, 1.0F);

        // At tick 32 effects apply, and the continue check then fails because 32 is not below 32.
        if (eatTick >= EAT_DURATION)
            applyEffects(level, mob);
    }

    /**
     * The stack is compared by identity, so a different stack of the same item in that hand does
     * not count.
     */
    private void stopOwnUse(Mob mob) {
        // 仅当仍在用本行为开始时的那只手和那个物品时才停止使用
        if (mob.m_6117_()
                && mob.m_7655_() == eatingHand
                && mob.m_21211_() == eatingStack) {
            mob.m_5810_();
        }
        eatingStack = ItemStack.f_41583_;
        eatingHand = null;
    }

    private void applyEffects(ServerLevel level, Mob mob) {
        // The hand is looked up again, so the stack consumed is whatever food is in hand now, with
        // the main hand checked first.
        InteractionHand hand = getFoodHand(mob);
        if (hand == null) return;
        ItemStack stack = mob.m_21120_(hand);
        Item item = stack.m_41720_();

        if (stack.m_150930_(Items.f_42437_)) {
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 0));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 6000, 0));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 3));
            mob.m_5634_(10.0f);
        } else if (stack.m_150930_(Items.f_42436_)) {
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 0));
            mob.m_5634_(4.0f);
        } else {
            FoodProperties food = item.getFoodProperties(stack, mob);
            if (food != null) {
                // Other food heals by its nutrition value.
                float healAmount = food.m_38744_();
                mob.m_5634_(healAmount);
                for (var pair : food.m_38749_()) {
                    // Each listed effect is applied when a random float in [0, 1) falls below its
                    // probability.
                    if (level.f_46441_.m_188501_() < pair.getSecond())
                        mob.m_7292_(new MobEffectInstance(pair.getFirst()));
                }
            }
        }

        // One item is removed only after effects, so an empty stack is never fed.
        stack.m_41774_(1);
        mob.m_5496_(SoundEvents.f_12321_, 0.5F, 1.0F);
        level.m_8767_(ParticleTypes.f_123748_, mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_(), 10, 0.3, 0.5, 0.3, 0.05);

        stopOwnUse(mob);
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        stopOwnUse(mob);
        // Removing the key leaves no counter on the mob after the behavior ends.
        mob.getPersistentData().m_128473_(KEY_EAT_TICK);
    }
}
