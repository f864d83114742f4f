/*
 * Adjusts TaCZ gun combat for Zombie shooters and scales gun damage. register adds the listeners
 * once. onGunFire records a Shot per Zombie in SHOTS, and onBulletSpawn reads that Shot back in
 * the same game tick to rotate the new bullet's velocity toward the chosen aim. onEntityLeave
 * drops pending entries. onGunHurt cancels friendly and same-type hits, then hands living targets
 * to handleGunProtect. That method scales damage by the gun-protect enchantment level and keeps a
 * protection window as an end tick in the entity's persistent data.
 */
package com.solsanor.event;

import com.solsanor.api.BossIntegration;
import com.solsanor.compat.tacz.TaczCombatCompat;
import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.AiAimAccuracy;
import com.solsanor.level.register.enchantments.GunProtectEnchantment;
import com.solsanor.utils.ModUtils;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public final class GunHurtEvent {

    /**
     * Guards register so the listeners are added once. A second registration would run every
     * handler twice per event.
     */
    private static boolean registered;

    private GunHurtEvent() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // LOWEST priority lets these handlers see each event after listeners at higher priorities,
        // including any cancellation those listeners made.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, GunHurtEvent::onGunHurt);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, GunHurtEvent::onGunFire);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, GunHurtEvent::onBulletSpawn);
        MinecraftForge.EVENT_BUS.addListener(GunHurtEvent::onEntityLeave);
    }

    /**
     * Cancels Zombie shots while TaCZ combat is disabled; otherwise records the
     * planned aim of the shot so the spawned bullet can be redirected to it.
     */
    private static void onGunFire(GunFireEvent event) {
        if (event.getShooter().m_9236_().f_46443_ || !(event.getShooter() instanceof Zombie z)) return;
        // Any earlier shot is dropped first, so every early return below leaves no record and the
        // bullet from this fire is not redirected.
        SHOTS.remove(z);
        if (!TaczCombatCompat.enabled()) {
            event.setCanceled(true);
            return;
        }

        LivingEntity target = z.m_5448_();
        // With no live target no shot is recorded, and the bullet flies as TaCZ fired it.
        if (target == null || !target.m_6084_()) return;
        double clearance = explosionRadius(event.getGunItemStack());
        Vec3 ideal = target.m_146892_();
        Vec3 origin = z.m_146892_();
        // The hit chance stays 1.0 when the common config is not loaded or has no tacz_hit_chance
        // entry.
        double hitChance = 1.0;
        if (ConfigData.commonConfigData != null) {
            var setting = ConfigData.commonConfigData.commonFloat
                    .get("tacz_hit_chance");
            if (setting != null) hitChance = setting.value;
        }
        Vec3 aim = AiAimAccuracy.chooseAim(z, target, origin, ideal, hitChance, clearance);
        // The shot is stamped with the game time and the target's UUID so that onBulletSpawn can
        // reject a stale one. redirected is true only when the chosen aim differs from the
        // target's m_146892_ point.
        SHOTS.put(z, new Shot(z.m_9236_().m_46467_(), target.m_20148_(), origin, aim,
                Vec3.m_82498_(z.m_146909_(), z.m_6080_()), !aim.equals(ideal), clearance));
    }

    private static double explosionRadius(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        // Items that are not guns, and guns with no common index, count as having radius 0.0.
        if (gun == null) return 0.0;
        return TimelessAPI.getCommonGunIndex(gun.getGunId(stack))
                .map(GunHurtEvent::explosionRadius)
                .orElse(0.0);
    }

    private static double explosionRadius(CommonGunIndex gun) {
        var explosion = gun.getBulletData().getExplosionData();
        // A gun without explosion data, or with explosions off, yields 0.0, and a negative radius
        // is clamped to 0.0.
        if (explosion == null || !explosion.isExplode()) return 0.0;
        return Math.max(0.0, explosion.getRadius());
    }

    private static void onBulletSpawn(EntityJoinLevelEvent event) {
        // Bullets loaded from disk are not new shots, so they are never cancelled or redirected.
        if (event.getLevel().f_46443_ || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof EntityKineticBullet bullet)
                || !(bullet.m_19749_() instanceof Zombie z)) return;
        // Cancelling the spawn here too stops Zombie bullets even when the fire event was not
        // cancelled.
        if (!TaczCombatCompat.enabled()) {
            event.setCanceled(true);
            return;
        }
        Shot shot = SHOTS.get(z);
        LivingEntity target = z.m_5448_();
        // A stored shot only applies to a bullet that joins in the same game tick with the same
        // target UUID. For example, a shot recorded at tick 500 is dropped for a bullet joining at
        // tick 501, and that bullet keeps its velocity.
        if (shot != null && (shot.tick != z.m_9236_().m_46467_() || target == null
                || !shot.target.equals(target.m_20148_()))) {
            shot = null;
        }
        if (shot == null || !shot.redirected) return;

        // Velocity the bullet inherited from the shooter is kept out of the rotation.
        Vec3 ownerAdded = z.m_20184_();
        Vec3 inheritedVelocity = new Vec3(
                ownerAdded.f_82479_,
                z.m_20096_() ? 0.0 : ownerAdded.f_82480_,
                ownerAdded.f_82481_);
        Vec3 relativeVelocity = bullet.m_20184_().m_82546_(inheritedVelocity);
        // Only the relative part is turned, from the recorded old direction toward aim minus
        // origin, and the inherited part is added back afterwards.
        Vec3 velocity = AiAimAccuracy.rotateVelocity(
                relativeVelocity,
                shot.oldDirection,
                shot.aim.m_82546_(shot.origin)).m_82549_(inheritedVelocity);
        bullet.m_20256_(velocity);
        // Both rotations are recomputed from the new velocity, and f_19859_ and f_19860_ are then
        // set to the same values.
        bullet.m_146922_((float) (Mth.m_14136_(velocity.f_82479_, velocity.f_82481_) * 57.2957763671875));
        bullet.m_146926_((float) (Mth.m_14136_(velocity.f_82480_, velocity.m_165924_()) * 57.2957763671875));
        bullet.f_19859_ = bullet.m_146908_();
        bullet.f_19860_ = bullet.m_146909_();
    }

    private static void onEntityLeave(EntityLeaveLevelEvent event) {
        // No side check is made, so a Zombie leaving any level loses its pending shot at once
        // instead of waiting for the weak key to clear.
        if (event.getEntity() instanceof Zombie z) SHOTS.remove(z);
    }

    private static void onGunHurt(EntityHurtByGunEvent.Pre event) {
        LivingEntity owner = event.getAttacker();
        Entity hurt = event.getHurtEntity();
        Entity bullet = event.getBullet();
        // Friendliness is checked against both the attacker and the bullet, and either match
        // cancels the damage.
        if (BossIntegration.isFriendlyHit(hurt, owner) || BossIntegration.isFriendlyHit(hurt, bullet)) {
            event.setCanceled(true);
            return;
        }
        // The m_6095_ values of the two entities are compared only when both exist, so a hit with
        // no attacker skips this check.
        if (owner != null && hurt != null && hurt.m_6095_() == owner.m_6095_()) {
            // No same-type friendly fire. Zombies still harm other hostile types such as
            // Creepers and Skeletons.
            event.setCanceled(true);
            return;
        }
        if (hurt instanceof LivingEntity living) {
            handleGunProtect(living, event);
        }
    }

    private static void handleGunProtect(LivingEntity living, EntityHurtByGunEvent.Pre event) {
        // A hit already cancelled by an earlier listener neither meets nor opens a protection
        // window.
        if (event.isCanceled()) return;
        if (living.m_9236_().f_46443_) return;

        long now = living.m_9236_().m_46467_();
        long untilTick = living.getPersistentData()
                .m_128454_(ModUtils.KeyWraps(GUN_IFRAMES_UNTIL_TICK));

        // The window is inclusive: with 3 levels a hit at tick 1000 stores 1030, hits up to tick
        // 1030 are cancelled, and tick 1031 lands.
        // A living entity never hit by a gun has no window (the missing key is not tick 0).
        if (living.getPersistentData().m_128441_(ModUtils.KeyWraps(GUN_IFRAMES_UNTIL_TICK)) && now <= untilTick) {
            event.setCanceled(true);
            return;
        }

        // Entities with no gun-protect levels take full damage and get no window.
        int totalLevels = GunProtectEnchantment.totalLevelsOn(living);
        if (totalLevels <= 0) return;

        float multiplier = GunProtectEnchantment.damageMultiplierFor(totalLevels);
        // A multiplier of zero or less cancels the hit outright and sets no window.
        if (multiplier <= 0.0f) {
            event.setCanceled(true);
            return;
        }
        event.setBaseAmount(event.getBaseAmount() * multiplier);

        // The window lasts 10 ticks per level, so 3 levels give 30 ticks. Only hits that land set
        // it, so hits cancelled inside the window never extend it.
        long iframeDurationTicks = totalLevels * 10L;
        living.getPersistentData().m_128356_(
                ModUtils.KeyWraps(GUN_IFRAMES_UNTIL_TICK),
                now + iframeDurationTicks
        );
    }

    /**
     * Persistent-data key, always passed through ModUtils.KeyWraps before it is read or written.
     */
    private static final String GUN_IFRAMES_UNTIL_TICK = "gun_iframes_until";

    /**
     * Plan for one Zombie shot, captured at fire time and read back when that shot's bullet joins
     * the level.
     */
    private record Shot(
            long tick, UUID target, Vec3 origin, Vec3 aim,
            Vec3 oldDirection, boolean redirected, double clearance) {
    }

    /**
     * Holds at most one pending shot per Zombie, and a new fire replaces it. The weak keys let an
     * entry go once its Zombie is no longer referenced elsewhere.
     */
    private static final Map<Zombie, Shot> SHOTS =
            new WeakHashMap<>();
}
