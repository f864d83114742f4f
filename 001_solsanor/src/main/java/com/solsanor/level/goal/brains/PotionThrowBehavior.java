/*
 * Lets a mob with an attack target throw potions: harmful ones at its enemy, or helpful ones at
 * nearby zombies. The start check skips while the mob rides without mounted movement, uses an
 * item, switches equipment or fights at range. It then counts down a cooldown kept in the mob's
 * persistent data and passes on a 35% roll. Starting sets a 400 cooldown and a just-thrown flag
 * and throws once; the continue check is always false, so the behavior stops on its next tick and
 * clears the flag. Zombies within 8 blocks that see the flag wait 40 instead of throwing together.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.MountedMovement;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.utils.ModUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;

/**
 * 药水投掷 Behavior —— 向攻击目标投掷减益/伤害药水，
 * 或向附近受伤、处于前线的僵尸同伴投掷治疗/增益药水。
 */
public class PotionThrowBehavior extends Behavior<Mob> {

    /**
     * Keys into the mob's persistent data, so the cooldown and flag belong to the mob, not to this
     * instance, and other mobs can read the flag.
     */
    private static final String KEY_COOLDOWN = ModUtils.KeyWraps("potion_throw_cooldown");
    private static final String KEY_JUST_THROWN = ModUtils.KeyWraps("just_thrown_potion");

    private static final int MAX_COOLDOWN = 400;
    private static final int EXTENDED_COOLDOWN = 40;

    public PotionThrowBehavior() {
        // Requires the listed memory to hold a value; 5 is the run duration, though the continue
        // check ends the run sooner.
        super(Map.of(MemoryModuleType.f_26372_, MemoryStatus.VALUE_PRESENT), 5);
    }

    private int getCooldown(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_COOLDOWN);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_COOLDOWN, val);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        // 骑乘时仅在 MountedMovement 接管移动时才投掷；使用物品、切换装备或远程战斗中不投掷。
        if ((mob.m_20159_() && !MountedMovement.active(mob)) || mob.m_6117_()
                || EquipmentActionLock.isSwitching(mob)
                || RangedCombatHelper.isActive(mob)
                || RangedCombatHelper.movementBlocksCombat(mob)) return false;

        int cd = getCooldown(mob);
        // Each failed check lowers the cooldown by one: after a throw it is 400, so 400 checks
        // only count down and the 401st goes on.
        if (cd > 0) { setCooldown(mob, cd - 1); return false; }

        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) return false;

        // Tested before the random roll, so a nearby fresh throw always pushes this mob's wait to
        // 40 rather than letting it throw in the same window.
        if (hasNearbyZombieJustThrown(level, mob)) {
            setCooldown(mob, EXTENDED_COOLDOWN);
            return false;
        }

        return mob.m_217043_().m_188501_() < 0.35f;
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        return false;
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        // Cooldown and flag are set before execute, so they apply even when no step in execute
        // finds anything to throw.
        setCooldown(mob, MAX_COOLDOWN);
        mob.getPersistentData().m_128379_(KEY_JUST_THROWN, true);
        execute(level, mob);
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        mob.getPersistentData().m_128473_(KEY_JUST_THROWN);
    }

    private void execute(ServerLevel level, Mob mob) {
        LivingEntity enemy = mob.m_5448_();
        if (enemy == null) return;
        double distSqr = mob.m_20280_(enemy);

        // 1. 近距离且可见 → 直接对目标投掷
        if (distSqr < 25.0 && mob.m_21574_().m_148306_(enemy)) {
            // 目标没有虚弱效果时投掷第一种药水，否则投掷第二种
            Potion offensive = !enemy.m_21023_(MobEffects.f_19613_) ? Potions.f_43593_ : Potions.f_43582_;
            throwPotion(level, mob, offensive, enemy, offensive == Potions.f_43593_ ? 0.8f : 0.5f);
            return;
        }

        // 2. 受伤的自己人 → 治疗
        LivingEntity ally = findInjuredAlly(level, mob);
        if (ally != null) { throwPotion(level, mob, Potions.f_43583_, ally, 1.1f); return; }

        // 3. buff前排
        LivingEntity front = findFrontlineAlly(level, mob, enemy);
        if (front != null) {
            // Never null for a zombie from findFrontlineAlly, whose filter requires at least one
            // of the two effects checked last in getSuitableBuff to be missing.
            Potion buff = getSuitableBuff(front);
            if (buff != null) { throwPotion(level, mob, buff, front, 1.0f); return; }
        }

        // 4. 补充 debuff（远距离且无缓慢 → 缓慢，否则无中毒 → 中毒）
        if (mob.m_21574_().m_148306_(enemy)) {
            // Example: at 6 blocks distSqr is 36, not above 49, so only the second effect is
            // considered; at 8 blocks (64) the first is thrown if the enemy lacks it.
            if (!enemy.m_21023_(MobEffects.f_19597_) && distSqr > 49.0) {
                throwPotion(level, mob, Potions.f_43615_, enemy, 0.6f);
            } else if (!enemy.m_21023_(MobEffects.f_19614_)) {
                throwPotion(level, mob, Potions.f_43584_, enemy, 0.7f);
            }
        }
    }

    private void throwPotion(ServerLevel level, Mob mob, Potion potion, LivingEntity target, float pitch) {
        ItemStack stack = PotionUtils.m_43549_(new ItemStack(Items.f_42736_), potion);
        mob.m_6674_(InteractionHand.MAIN_HAND);

        ThrownPotion tp = new ThrownPotion(level, mob);
        tp.m_37446_(stack);
        // Spawned 0.2 below eye height and aimed with a unit vector at half the target's height,
        // at speed 1.2 and spread 2.0.
        tp.m_6034_(mob.m_146892_().f_82479_, mob.m_146892_().f_82480_ - 0.2, mob.m_146892_().f_82481_);

        // 瞄准目标躯干(1/2身高处)
        Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0, 0);
        Vec3 dir = targetPos.m_82546_(tp.m_20182_()).m_82541_();
        tp.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.2f, 2.0f);
        level.m_7967_(tp);

        level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                SoundEvents.f_12553_, SoundSource.HOSTILE, 1.0f, pitch);
    }

    private LivingEntity findInjuredAlly(ServerLevel level, Mob mob) {
        List<Zombie> allies = level.m_6443_(Zombie.class, mob.m_20191_().m_82400_(12.0),
                z -> z != mob && z.m_6084_());
        // Injured means below 70% of max health, e.g. under 14 of 20; the one nearest the thrower
        // wins.
        return allies.stream()
                .filter(z -> z.m_21223_() < z.m_21233_() * 0.7f)
                .min(Comparator.comparingDouble(mob::m_20280_))
                .orElse(null);
    }

    private LivingEntity findFrontlineAlly(ServerLevel level, Mob mob, LivingEntity enemy) {
        List<Zombie> allies = level.m_6443_(Zombie.class, mob.m_20191_().m_82400_(16.0),
                z -> z != mob && z.m_6084_());
        // Frontline zombies sense the enemy, stand within 10 blocks of it and lack at least one of
        // two effects; the one closest to the enemy is chosen.
        return allies.stream()
                .filter(z -> z.m_21574_().m_148306_(enemy) && z.m_20280_(enemy) < 10 * 10)
                .filter(z -> !z.m_21023_(MobEffects.f_19596_) || !z.m_21023_(MobEffects.f_19600_))
                .min(Comparator.comparingDouble(z -> z.m_20280_(enemy)))
                .orElse(null);
    }

    private Potion getSuitableBuff(LivingEntity ally) {
        // Checked in order, so a burning ally missing the first effect gets that potion before any
        // other buff.
        if (ally.m_6060_() && !ally.m_21023_(MobEffects.f_19607_)) return Potions.f_43610_;
        if (!ally.m_21023_(MobEffects.f_19600_)) return Potions.f_43592_;
        if (!ally.m_21023_(MobEffects.f_19596_)) return Potions.f_43612_;
        return null;
    }

    private boolean hasNearbyZombieJustThrown(ServerLevel level, Mob mob) {
        return !level.m_6443_(Mob.class, mob.m_20191_().m_82400_(8.0),
                ally -> ally != mob && ally instanceof Zombie
                        && ally.getPersistentData().m_128471_(KEY_JUST_THROWN)).isEmpty();
    }
}
