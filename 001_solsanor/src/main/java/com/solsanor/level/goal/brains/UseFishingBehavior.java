/*
 * Runs a mob's cast-and-reel attack with a FishingHook entity. m_6114_ first drains a per-mob
 * cooldown. It then refuses while equipment switching or any of the ranged-combat checks holds,
 * and needs a live target between 2 and 24 blocks away plus a rod in hand. m_6735_ spawns and
 * launches the hook and arms the reel and lifetime counters. m_6725_ turns to reeling once the
 * hook catches something, lands or times out, then retrieves it and sets the cooldown. m_6732_
 * discards any live hook and clears the counters. The counters live in the mob's persistent data,
 * while fishingHook and isReeling are fields of the behaviour instance.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.MountedMovement;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.entity.item.entity.FishingHook;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.pathfinder.Path;

/*
 * Casts a fishing hook at the current target and reels it back in after a hit, a landing or a timeout.
 */
public class UseFishingBehavior extends Behavior<Mob> {

    /**
     * Per-mob counters are stored in the mob's persistent data under these wrapped keys.
     * KEY_PATH_RETRY is read and written inline in m_6725_ and removed in m_6732_.
     */
    private static final String KEY_REEL = ModUtils.KeyWraps("fishing_reel");
    private static final String KEY_LIFETIME = ModUtils.KeyWraps("fishing_lifetime");
    private static final String KEY_COOLDOWN = ModUtils.KeyWraps("fishing_cooldown");
    private static final String KEY_PATH_RETRY = ModUtils.KeyWraps("fishing_path_retry");

    /**
     * A cast that neither hooks nor lands reels on its 80th tick, and the reel counter then needs
     * 19 more ticks, so it ends about 100 ticks after the throw.
     */
    private static final int REEL_IN_TICKS = 20;
    private static final int FORCE_REEL_IN = 80;
    private static final int DEFAULT_COOLDOWN = 60;

    /**
     * The hook and the reeling flag are held on the behaviour instance, not per mob. m_6735_ sets
     * them, m_6737_ and m_6725_ read them, and retrieval or m_6732_ clears them.
     */
    private FishingHook fishingHook;
    private boolean isReeling = false;

    public UseFishingBehavior(int fishingTime) {
        super(Map.of(), 100);
    }

    private int getReel(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_REEL);
    }

    private void setReel(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_REEL, val);
    }

    private int getLifetime(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_LIFETIME);
    }

    private void setLifetime(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_LIFETIME, val);
    }

    private int getCooldown(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_COOLDOWN);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_COOLDOWN, val);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        // The cooldown only drains while this check is polled: each call that sees cd > 0
        // decrements it and refuses, so a cooldown of 60 blocks 60 polls.
        int cd = getCooldown(mob);

        if (cd > 0) {
            setCooldown(mob, cd - 1);
            return false;
        }

        // Casting yields to equipment switching and to every ranged-combat state, including a
        // target the ranged helper could engage.
        if (EquipmentActionLock.isSwitching(mob)
                || RangedCombatHelper.isGunActionBusy(mob)
                || RangedCombatHelper.canEngageTarget(mob)
                || RangedCombatHelper.isActive(mob)
                || RangedCombatHelper.movementBlocksCombat(mob)) {
            return false;
        }

        LivingEntity target = mob.m_5448_();

        if (target == null || !target.m_6084_() || mob.m_5842_()) {
            return false;
        }

        double distSqr = mob.m_20280_(target);

        // The squared distance must lie between 4 (2 blocks) and 576 (24 blocks). A target 10
        // blocks away gives 100 and passes both tests.
        if (distSqr > 24.0 * 24.0) {
            return false;
        }

        if (distSqr <= 2.0 * 2.0) {
            return false;
        }

        if (!mob.m_21574_().m_148306_(target)) {
            return false;
        }

        // This runs last because it may move a rod from the virtual inventory into the off hand as
        // a side effect.
        return ensureFishingRodPrepared(mob);

    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        // The run lasts while the target lives. Before reeling it follows the hook's life; while
        // reeling it waits until the reel counter reaches zero.
        LivingEntity target = mob.m_5448_();
        
        if (target == null || !target.m_6084_()) {
            return false;
        }
        
        if (isReeling) {
            return getReel(mob) > 0;

        }
        
        return fishingHook != null && fishingHook.m_6084_();
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        
        LivingEntity target = mob.m_5448_();
        
        if (target == null) {
            return;
        }

        mob.m_21561_(true);
        // The flag is reset here because it lives on the instance and can still hold the value
        // from an earlier run.
        isReeling = false;

        double distance = mob.m_20270_(target);
        double distanceY = target.m_20186_() - mob.m_20186_();
        double dirX = target.m_20185_() - mob.m_20185_();
        double dirZ = target.m_20189_() - mob.m_20189_();
        double distanceXZ = Math.sqrt(dirX * dirX + dirZ * dirZ);

        fishingHook = new FishingHook(mob, level);
        fishingHook.m_6034_(mob.m_20299_(1.0F).f_82479_, mob.m_20299_(1.0F).f_82480_ + 0.1, mob.m_20299_(1.0F).f_82481_);

        // The aim point is half the target's m_20192_ height above m_20227_(0.0), raised by
        // distanceY / distanceXZ.
        double yPos = target.m_20227_(0.0) + target.m_20192_() * 0.5 + distanceY / distanceXZ;
        double dirY = yPos - fishingHook.m_20186_();
        // Speed grows with range and with height gained. A level target 16 blocks away gives 1.1 +
        // 0.5 = 1.6, and one 24 blocks higher adds 0.5 more. Targets below add nothing because of
        // the max with 0.
        float velocity = 1.1F + (float) distance / 32.0F + (float) Math.max(distanceY / 48.0, 0.0);
        // Adding 0.17 per horizontal block lifts the launch into an arc. A target 10 blocks out
        // adds 1.7 to dirY.
        fishingHook.m_6686_(dirX, dirY + distanceXZ * 0.17, dirZ, velocity, 1.0F);
        
        level.m_7967_(fishingHook);

        level.m_6263_(
            null,
            mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
            SoundEvents.f_11941_,
            SoundSource.HOSTILE,
            2.0F,
            0.4F / (mob.m_217043_().m_188501_() * 0.4F + 0.8F)
        );
        
        // Reel is armed now but counts down only once m_6725_ enters reeling, while lifetime
        // counts down from the first tick.
        setReel(mob, REEL_IN_TICKS);
        setLifetime(mob, FORCE_REEL_IN);
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.m_5448_();
        
        if (target != null) {
            mob.m_21563_().m_148051_(target);
            
            // The mob chases only when no mount or other driver controls its movement and the
            // target is beyond 16 blocks (256 squared).
            if (!MountedMovement.active(mob)
                    && !ActionArbiter.hasActiveDriver(mob)
                    && mob.m_20280_(target) > 16.0 * 16.0) {
                // The retry counter drops every tick. When it has run out and m_26571_ holds, a
                // path is requested and the counter is reset to 10, or to 2 if PathShareManager
                // deferred the request, so deferred mobs retry sooner.
                int retry = mob.getPersistentData().m_128451_(KEY_PATH_RETRY) - 1;
                mob.getPersistentData().m_128405_(KEY_PATH_RETRY, retry);

                if (mob.m_21573_().m_26571_() && retry <= 0) {
                    Path path = mob.m_21573_().m_6570_(target, 1);
                    mob.getPersistentData().m_128405_(KEY_PATH_RETRY, PathShareManager.wasDeferred(mob) ? 2 : 10);

                    // A deferred request does not move the mob, even if a path object came back.
                    if (!PathShareManager.wasDeferred(mob) && path != null) {
                        mob.m_21573_().m_26536_(path, 1.0);
                    }
                }
            }
        }
        
        int lifetime = getLifetime(mob) - 1;
        setLifetime(mob, lifetime);

        boolean hooked = fishingHook != null && fishingHook.getHookedIn() != null;
        boolean touchGround = fishingHook != null && fishingHook.m_20096_();

        // Reeling latches: once the hook is hooked, grounded or timed out, it stays on until
        // retrieval or m_6732_.
        if (!isReeling && (hooked || lifetime <= 0 || touchGround)) {
            isReeling = true;
        }

        if (isReeling) {
            int reel = getReel(mob) - 1;
            setReel(mob, reel);

            // At zero the mob swings the hand holding Items.f_42523_, checking the main hand
            // first, and retrieves a live hook. It then sets a cooldown of 120 if something was
            // caught, or 60 otherwise. The reel counter at zero also makes m_6737_ end the run.
            if (reel <= 0) {
                level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11939_, SoundSource.HOSTILE, 1.0F, 0.4F / (mob.m_217043_().m_188501_() * 0.4F + 0.8F));

                mob.m_6674_(mob.m_21205_().m_150930_(Items.f_42523_) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);

                boolean hasHookedEntity = false;
            
                if (fishingHook != null && fishingHook.m_6084_()) {
                    hasHookedEntity = fishingHook.getHookedIn() != null;
                    fishingHook.retrieve();
                }

                int finalCd = hasHookedEntity ? DEFAULT_COOLDOWN * 2 : DEFAULT_COOLDOWN;
                setCooldown(mob, finalCd);
                fishingHook = null;
            }
        }
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        // A hook still alive when the run ends is removed with m_146870_ instead of being
        // retrieved.
        if (fishingHook != null) {
            if (fishingHook.m_6084_()) {
                fishingHook.m_146870_();
            }
            
            fishingHook = null;
        }

        setReel(mob, 0);
        setLifetime(mob, 0);
        isReeling = false;
        mob.m_21561_(false);
        // The retry key is cleared along with the other counters, so no path wait carries into the
        // next run.
        mob.getPersistentData().m_128473_(KEY_PATH_RETRY);
    }

    private boolean ensureFishingRodPrepared(Mob mob) {
        // A rod in either hand is enough. Otherwise one is swapped into the off hand from the
        // ZombieVirtualInventory, and the swap's result decides.
        if (mob.m_21205_().m_150930_(Items.f_42523_) || mob.m_21206_().m_150930_(Items.f_42523_)) {
            return true;
        }

        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        
        if (inv != null && inv.hasItem(Items.f_42523_, 1)) {
            return inv.swapToHand(InteractionHand.OFF_HAND, Items.f_42523_);
        }

        return false;
    }
}
