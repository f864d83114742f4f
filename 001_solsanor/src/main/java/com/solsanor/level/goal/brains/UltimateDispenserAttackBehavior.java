/*
 * Turns a worn dispenser plus a persistent-data flag into a ranged attack that needs no hands,
 * ammunition or movement claim. The start check wants the flag, the head item, a valid target
 * within MAX_RANGE and line of sight, and the continue check drops the sight requirement. Each
 * tick faces the target. Once nextShotAt has passed and the target is visible, it picks a potion
 * or an arrow, spawns it at the eye position and aims it through aim. The start step sets
 * nextShotAt, each shot moves it forward, and the stop step resets it.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.MobProjectileCleaner;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.register.entity.item.entity.ZombieFriendlySplashPotion;
import com.solsanor.level.register.entity.item.entity.ZombieFriendlyTippedArrow;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;

/**
 * Fires from the dispenser a zombie wears on its head. TacticalSwapBehavior puts the dispenser on
 * and sets the "dispenser" key (which ArmorHelper respects); while both are present and the target
 * is in sight within MAX_RANGE, the head shoots every SHOT_INTERVAL ticks: mostly tipped arrows,
 * sometimes splash potions. Both are the zombie-friendly variants, so the debuffs they carry spare
 * zombies caught in the crowd. The hands, the movement drivers and the inventory are left alone;
 * no ammunition is used up and the arrows cannot be picked up.
 */
public class UltimateDispenserAttackBehavior extends Behavior<Mob> {
    /**
     * Persistent-data key tested together with the head item in wearsDispenser; the item alone
     * does not start the behaviour.
     */
    private static final String KEY_DISPENSER = ModUtils.KeyWraps("dispenser");
    /**
     * Compared as a square in inRange, against 32 × 32 = 1024: a target 30 blocks away (900) is in
     * range, and one 33 away (1089) is not.
     */
    private static final double MAX_RANGE = 32.0;
    /**
     * With WIND_UP at 10, a run started at tick 0 fires at 10, 25 and 40 while the target stays in
     * sight.
     */
    private static final int SHOT_INTERVAL = 15;
    /** The first shot comes this many ticks after the start. */
    private static final int WIND_UP = 10;
    /**
     * A random roll below 0.25 throws a potion; any other roll fires an arrow.
     */
    private static final float POTION_CHANCE = 0.25F;

    /** Arrow effects: weakness and blindness are spared on zombies, and the undead ignore poison. */
    private static final MobEffect[] ARROW_EFFECTS = {MobEffects.f_19613_, MobEffects.f_19610_, MobEffects.f_19614_};

    /**
     * Game time of the next allowed shot, held on the behaviour instance rather than in the mob's
     * persistent data.
     */
    private long nextShotAt;

    public UltimateDispenserAttackBehavior() {
        // Same entry memory and 200-tick run cap as FollowBehavior.
        super(Map.of(MemoryModuleType.f_26372_, MemoryStatus.VALUE_PRESENT), 200);
    }

    private boolean wearsDispenser(Mob mob) {
        return mob.getPersistentData().m_128441_(KEY_DISPENSER)
                && mob.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_41855_);
    }

    private boolean inRange(Mob mob, LivingEntity target) {
        return mob.m_20280_(target) <= MAX_RANGE * MAX_RANGE;
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        if (!wearsDispenser(mob) || EquipmentActionLock.isSwitching(mob)) return false;
        if (!RangedCombatHelper.hasValidTarget(mob)) return false;
        LivingEntity target = mob.m_5448_();
        // Line of sight is required only to start; the continue check does not ask for it.
        return inRange(mob, target) && mob.m_21574_().m_148306_(target);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        // Losing sight does not end the run; shots simply wait until the target is seen again.
        return wearsDispenser(mob) && !EquipmentActionLock.isSwitching(mob)
                && RangedCombatHelper.hasValidTarget(mob) && inRange(mob, mob.m_5448_());
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        this.nextShotAt = gameTime + WIND_UP;
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30f, 30f);
        // Until sight returns the shot waits without moving the timer.
        if (gameTime < this.nextShotAt || !mob.m_21574_().m_148306_(target)) return;
        // The next shot is timed from the tick of this shot, so a shot delayed by lost sight
        // delays every later shot too.
        this.nextShotAt = gameTime + SHOT_INTERVAL;
        if (mob.m_217043_().m_188501_() < POTION_CHANCE) {
            firePotion(level, mob, target);
        } else {
            fireArrow(level, mob, target);
        }
        // Dispenser launch sound at the head.
        level.m_46796_(1002, mob.m_20183_().m_7494_(), 0);
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        // The next start sets the timer again in any case, so this value is never used as a shot
        // time.
        this.nextShotAt = 0L;
    }

    private void fireArrow(ServerLevel level, Mob mob, LivingEntity target) {
        ZombieFriendlyTippedArrow arrow = new ZombieFriendlyTippedArrow(level, mob);
        Vec3 head = mob.m_146892_();
        arrow.m_6034_(head.f_82479_, head.f_82480_, head.f_82481_);
        // The random index runs from 0 to 2, so each of the three effects is equally likely.
        MobEffect effect = ARROW_EFFECTS[mob.m_217043_().m_188503_(ARROW_EFFECTS.length)];
        // The effect lasts 100 ticks at amplifier 0.
        arrow.addZombieEffect(new MobEffectInstance(effect, 100, 0));
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        // Aims from the arrow's own position, which the previous step set to the eye position.
        Vec3 aim = aim(arrow.m_20182_(), target);
        // Velocity 1.6 with inaccuracy 1.0, faster and tighter than the potion throw.
        arrow.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.6f, 1.0f);
        level.m_7967_(arrow);
        // Registered with MobProjectileCleaner only after it has been added to the level; the
        // potion is not handed over.
        MobProjectileCleaner.track(arrow);
    }

    private void firePotion(ServerLevel level, Mob mob, LivingEntity target) {
        // Weakness while the target lacks it, otherwise poison.
        Potion potion = !target.m_21023_(MobEffects.f_19613_) ? Potions.f_43593_ : Potions.f_43584_;
        ZombieFriendlySplashPotion thrown = new ZombieFriendlySplashPotion(level, mob);
        // The thrown entity carries a stack of f_42736_ with the chosen potion applied.
        thrown.m_37446_(PotionUtils.m_43549_(new ItemStack(Items.f_42736_), potion));
        Vec3 head = mob.m_146892_();
        thrown.m_6034_(head.f_82479_, head.f_82480_, head.f_82481_);
        Vec3 aim = aim(thrown.m_20182_(), target);
        // Slower and looser than the arrow: velocity 1.375, inaccuracy 1.5.
        thrown.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.375f, 1.5f);
        level.m_7967_(thrown);
    }

    /**
     * Aims at a third of the target's height and lifts the shot by 0.2 of the horizontal
     * distance, the same arc the bow uses: a target 10 blocks away is aimed 2 blocks higher.
     */
    private static Vec3 aim(Vec3 from, LivingEntity target) {
        double dx = target.m_20185_() - from.f_82479_;
        double dz = target.m_20189_() - from.f_82481_;
        double dy = target.m_20227_(0.333) - from.f_82480_;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // For dx 3 and dz 4 the horizontal distance is 5, so the vector becomes (3, dy + 1.0, 4).
        return new Vec3(dx, dy + dist * 0.2, dz);
    }
}
