/*
 * Runs a mob's gun combat through the TACZ API as a brain behaviour. A start check needs the
 * compat toggle, a usable held gun, a valid target and a successful RangedCombatHelper claim. Each
 * tick then picks moving to cover, retreating, strafing in range or closing in, before facing the
 * target and deciding whether to fire or melee. Per-gun state is cached in fields (the matched
 * TaczData, the drawn stack and the supplier handed to the operator's draw call), and
 * ensureGunDrawn rebinds it when the held stack or operator supplier changes. fireBlockTicks is
 * one shared firing cooldown, set by bolt, reload, empty and overheat results and counted down
 * each tick.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.compat.tacz.TaczCombatCompat;
import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.MountedMovement;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.utils.ModUtils;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.ExplosionData;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.sound.SoundManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * All movement, sight and firing bookkeeping lives in instance fields that persist across ticks;
 * the start method resets the movement and sight fields, while cooldowns and search-failure flags
 * carry over.
 */
public class TaczGunAttackBehavior extends Behavior<Mob> {

    /**
     * Source of per-gun settings; the no-argument constructor reads ConfigData.commonConfigData
     * once, at construction.
     */
    private final CommonBuild fullConfig;
    /**
     * Settings for the gun currently held, read for radius, move_sped and weight; once any gun has
     * been seen it is never null again, because an unmatched gun gets a default TaczData.
     */
    private CommonBuild.TaczData currentGunConfig;

    /**
     * -1 makes the first updateStrafing call land on 0; strafe directions are re-rolled each time
     * this reaches 20.
     */
    private int strafeTime = -1;
    /**
     * Rises by one per tick the target is visible and falls by one per blind tick, floored at 0;
     * firing needs it at 1 or more unless suppressing or explosive.
     */
    private int seeTime;
    /**
     * Consecutive blind ticks, reset to 0 on sight; compared against 15 for suppressive fire and
     * 30 for keeping position.
     */
    private int lostSightTicks;
    private boolean strafeLeft;
    private boolean strafeBack;
    /**
     * Counts ticks the mob barely moved while holding range; past 15 it paths straight at the
     * target to break free.
     */
    private int stuckTicks;
    private Vec3 lastMobPos = Vec3.f_82478_;
    private Vec3 activeCoverPos;
    /**
     * While above 0 no new cover search runs; when it reaches 0 the failure flag is cleared so one
     * more search is allowed.
     */
    private int coverSearchCooldown;
    private boolean coverSearchFailed;
    private Vec3 activeRetreatPos;
    private int retreatSearchCooldown;
    private boolean retreatSearchFailed;
    /**
     * Shared cooldown in ticks that blocks handleGunFiring; set to 4 after bolting or a reload
     * that did not start, 20 when out of ammo, 40 on overheat.
     */
    private int fireBlockTicks;
    /**
     * Last position where the target was seen; used as the approach point when out of range or out
     * of sight.
     */
    private Vec3 lastKnownTargetPos;
    /**
     * Magazine size from gun data, with 30 used when the data reports zero or less.
     */
    private int maxAmmo;

    /**
     * The stack last passed to draw, compared by reference so a different stack of the same gun
     * still triggers a rebind.
     */
    private ItemStack drawnGun = ItemStack.f_41583_;
    private ResourceLocation drawnGunId;
    private Supplier<ItemStack> drawnSupplier;

    public TaczGunAttackBehavior() {
        super(Map.of(), 1);
        this.fullConfig = ConfigData.commonConfigData;
    }
    public TaczGunAttackBehavior(CommonBuild config) {
        super(Map.of(), 1);
        this.fullConfig = config;
    }


    /**
     * Refreshes gun-dependent state from the held stack. It forces the stack's fire mode into the
     * gun's allowed set, matches a TaczData entry by gun id (defaulting when none matches) and
     * reads magazine size. With no gun held nothing changes, so the previous config stays in
     * place.
     */
    private void updateCurrentGunConfig(Mob mob) {
        ItemStack stack = getGunItemStack(mob);
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun != null) {
            ResourceLocation gunId = iGun.getGunId(stack);

            TimelessAPI.getCommonGunIndex(gunId).ifPresent(index -> {
                List<FireMode> modes = index.getGunData().getFireModeSet();
                // If the current mode is not allowed, the first allowed mode that is neither null
                // nor UNKNOWN is written to the stack; if none qualifies the mode is left as is.
                if (modes != null && !modes.contains(iGun.getFireMode(stack))) {
                    for (FireMode mode : modes) {
                        if (mode != null && mode != FireMode.UNKNOWN) {
                            iGun.setFireMode(stack, mode);
                            break;
                        }
                    }
                }
            });

            // Entries are matched by parsing each data.id and comparing to the gun id; with
            // duplicate ids the first one streamed wins.
            this.currentGunConfig = fullConfig.taczData.values().stream()
                    .filter(data -> data != null && data.id != null && gunId.equals(ResourceLocation.m_135820_(data.id)))
                    .findFirst()
                    .orElse(null);

            if (this.currentGunConfig == null) {
                this.currentGunConfig = new CommonBuild.TaczData();
                // Throttled so the missing-config notice appears only when the mob's f_19797_
                // counter is a multiple of 200.
                if (mob.f_19797_ % 200 == 0)
                    ModUtils.debug("[TACZ-AI] 提示: 未在 CommonBuild 配置中匹配到 " + gunId + "，已使用默认 TaczData");
            }

            TimelessAPI.getCommonGunIndex(gunId).ifPresentOrElse(index -> {
                com.tacz.guns.resource.pojo.data.gun.GunData gData = index.getGunData();
                int capacity = gData.getAmmoAmount();
                this.maxAmmo = capacity > 0 ? capacity : 30;
            }, () -> ModUtils.debug("[TACZ-AI] 警告: 未获取到 GunIndex 数据, GunID=" + gunId));
        }
    }

    private LivingEntity getTargetEntity(Mob mob) {
        return RangedCombatHelper.hasValidTarget(mob) ? mob.m_5448_() : null;
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        // The claim is attempted last, so thanks to short-circuiting no claim is taken when any
        // cheaper check fails.
        return TaczCombatCompat.enabled()
                && !EquipmentActionLock.isSwitching(mob)
                && isHoldingGun(mob)
                && getTargetEntity(mob) != null
                && RangedCombatHelper.hasUsableGun(mob)
                && RangedCombatHelper.claim(mob, this);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = getTargetEntity(mob);
        // Unlike the start check, an active equipment switch keeps this true, so a weapon swap
        // does not end the run; the tick itself bails out while switching.
        return TaczCombatCompat.enabled()
                && (isHoldingGun(mob) || EquipmentActionLock.isSwitching(mob))
                && target != null;
    }

    @Override
    protected boolean m_7773_(long gameTime) {
        return false;
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        // Reset movement and sight state so a new engagement does not inherit old cover points,
        // stuck counts or a stale last-seen position.
        this.seeTime = 0;
        this.lostSightTicks = 0;
        this.strafeTime = -1;
        this.stuckTicks = 0;
        this.lastMobPos = mob.m_20182_();
        this.activeCoverPos = null;
        this.activeRetreatPos = null;
        this.lastKnownTargetPos = null;
        this.updateCurrentGunConfig(mob);
        // Drawing is skipped during an equipment switch; the tick calls ensureGunDrawn again once
        // the switch is over.
        if (!EquipmentActionLock.isSwitching(mob))
            ensureGunDrawn(mob, gunOperator(mob));
        RangedCombatHelper.claim(mob, this);
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        // Only the current claim holder stops aiming and halts movement, so a stop call does not
        // disturb a mob whose ranged control belongs to another behaviour.
        if (RangedCombatHelper.owns(mob, this)) {
            mob.m_21561_(false);
            this.stopFiring(this.gunOperator(mob));
            // Movement is halted only when the mob is not under MountedMovement and the ranged
            // driver holds the ActionArbiter.
            if (!MountedMovement.active(mob) && ActionArbiter.owns(mob, ActionArbiter.Driver.RANGED)) {
                mob.m_21573_().m_26573_();
                mob.m_21566_().m_24988_(0F, 0F);
            }
            RangedCombatHelper.release(mob, this);
        }
        // Cover and retreat targets are cleared even without ownership so a later run starts a
        // fresh search.
        this.activeCoverPos = null;
        this.activeRetreatPos = null;
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        IGunOperator gunOp = this.gunOperator(mob);
        // Compat being switched off mid-run goes through the same stop path as a normal end.
        if (!TaczCombatCompat.enabled()) {
            m_6732_(level, mob, gameTime);
            return;
        }

        // Counted down before any early return, so the cooldown keeps expiring even during
        // switches or lost claims.
        if (this.fireBlockTicks > 0)
            this.fireBlockTicks--;

        // Losing any of these conditions releases the claim; aim is only dropped when this
        // behaviour still owned it.
        if (EquipmentActionLock.isSwitching(mob) || !RangedCombatHelper.hasUsableGun(mob) || !RangedCombatHelper.claim(mob, this)) {
            if (RangedCombatHelper.owns(mob, this))
                this.stopFiring(gunOp);
            RangedCombatHelper.release(mob, this);
            return;
        }

        // Called every tick but only rebinds when stack, id or operator supplier changed; cheap
        // otherwise.
        this.ensureGunDrawn(mob, gunOp);

        if (mob.f_19797_ % 20 == 0)
            this.updateCurrentGunConfig(mob);

        // Null only if no gun was ever seen by updateCurrentGunConfig, in which case nothing below
        // can read radius or weight.
        if (this.currentGunConfig == null) {
            if (mob.f_19797_ % 20 == 0) ModUtils.debug("[TACZ-AI] currentGunConfig 为空，阻断 tick 运行");
            return;
        }

        LivingEntity target = this.getTargetEntity(mob);
        if (target == null) {
            this.stopFiring(this.gunOperator(mob));
            return;
        }

        ItemStack itemStack = this.getGunItemStack(mob);

        // When mounted, movement is left to the mount: the mob only faces the target and fires
        // while within radius and in line of sight.
        if (com.solsanor.level.goal.MountedMovement.active(mob)) {
            this.faceTarget(mob, target);
            if (mob.m_20270_(target) <= this.currentGunConfig.radius && mob.m_21574_().m_148306_(target)) {
                this.handleGunFiring(mob, gunOp, itemStack, target);
            } else {
                this.stopFiring(gunOp);
            }
            return;
        }

        double dist = mob.m_20270_(target);
        double maxRadius = this.currentGunConfig.radius;
        boolean isExplosive = this.isExplosiveWeapon(itemStack);

        boolean canSee = mob.m_21574_().m_148306_(target);
        if (canSee) { this.seeTime++; this.lostSightTicks = 0; this.lastKnownTargetPos = target.m_20182_(); }
        else { this.seeTime = Math.max(0, this.seeTime - 1); this.lostSightTicks++; }

        // A failed search stays failed until its cooldown runs out, so an unsuccessful cover
        // search is retried at most every 30 ticks and a retreat search every 20.
        if (this.coverSearchCooldown > 0) this.coverSearchCooldown--; else this.coverSearchFailed = false;
        if (this.retreatSearchCooldown > 0) this.retreatSearchCooldown--; else this.retreatSearchFailed = false;

        // For a mob with 20 max health this is true below 7 health.
        boolean isLowHealth = mob.m_21223_() < mob.m_21233_() * 0.35F;
        boolean isReloading = gunOp.getDataHolder().reloadStateType.isReloading();
        // The too-close distance is a quarter of the radius but at least 5; radius 40 gives 10,
        // radius 12 gives 5.
        boolean isTooClose = dist < Math.max(5.0D, maxRadius * 0.25D);

        // Reloading always wants cover. At low health, a 70% roll is made each tick until a cover
        // point is held, after which the mob keeps heading for it.
        boolean wantsCover = isReloading || (isLowHealth && (this.activeCoverPos != null || mob.m_217043_().m_188501_() < 0.7F));
        // Explosive weapons never retreat just for being close, only for low health.
        boolean wantsRetreat = isLowHealth || (isTooClose && !isExplosive);
        float baseMoveSpeed = this.currentGunConfig.move_sped;

        if (wantsCover) {
            if (activeCoverPos == null && this.coverSearchCooldown <= 0 && !this.coverSearchFailed) {
                // The cast binds before the division, so radius 20 gives 20/3 = 6, and radius 30
                // gives 10, capped to 8.
                int searchRange = Math.min(8, (int) maxRadius / 3);
                this.activeCoverPos = findCoverPosition(mob, target, searchRange);
                this.coverSearchCooldown = 30;
                if (this.activeCoverPos == null) this.coverSearchFailed = true;
            }

            if (activeCoverPos != null) {
                // A squared distance of 2.25 means within 1.5 blocks of the cover point, where the
                // mob stops instead of repathing.
                if (mob.m_20182_().m_82557_(activeCoverPos) < 2.25D) {
                    mob.m_21573_().m_26573_();
                } else {
                    // Cover is approached 15% faster than the configured move_sped.
                    mob.m_21573_().m_26519_(activeCoverPos.f_82479_, activeCoverPos.f_82480_, activeCoverPos.f_82481_, baseMoveSpeed * 1.15F);
                }
            } else if (wantsRetreat) {
                executeRetreatMovement(mob, target, baseMoveSpeed);
            }
        } else if (wantsRetreat) {
            executeRetreatMovement(mob, target, baseMoveSpeed);
            this.activeCoverPos = null;
        } else {
            this.activeCoverPos = null;
            this.activeRetreatPos = null;
            mob.m_21561_(true);

            // The mob keeps its position for up to 30 blind ticks, and indefinitely with explosive
            // weapons, before moving toward the last seen position.
            boolean hasTacticalVision = canSee || lostSightTicks < 30 || isExplosive;
            if (dist <= maxRadius && hasTacticalVision) {
                // A squared move under 0.001 is roughly 0.03 blocks; after 15 such ticks it paths
                // at the target, and the counter resets past 40 so the push lasts about 25 ticks.
                if (mob.m_20182_().m_82557_(this.lastMobPos) < 0.001D) this.stuckTicks++; else this.stuckTicks = 0;
                this.lastMobPos = mob.m_20182_();

                if (this.stuckTicks > 15) {
                    mob.m_21573_().m_5624_(target, baseMoveSpeed);
                    if (this.stuckTicks > 40) this.stuckTicks = 0;
                } else if (gunOp.getSynIsAiming()) {
                    mob.m_21573_().m_26573_();
                    mob.m_21566_().m_24988_(0F, 0F);
                } else {
                    mob.m_21573_().m_26573_();
                    this.updateStrafing(mob, dist, maxRadius);
                }
            } else {
                // Out of range or out of sight: strafing restarts from scratch next time, and the
                // mob heads for the last seen position or, failing that, the target itself.
                this.strafeTime = -1;
                Vec3 moveDestination = (this.lastKnownTargetPos != null) ? this.lastKnownTargetPos : target.m_20182_();
                mob.m_21573_().m_26519_(moveDestination.f_82479_, moveDestination.f_82480_, moveDestination.f_82481_, baseMoveSpeed);
            }
        }

        // Facing runs after movement so the firing checks below see fresh rotations.
        this.faceTarget(mob, target);

        if (this.isHoldingGun(mob)) {
            // Melee takes precedence over shooting for this tick when its cooldown has passed and
            // the target is within 2 blocks.
            if (this.canMeleeAttack(mob, gunOp, target)) {
                gunOp.melee();
                return;
            }

            // A mob heading for held cover or retreating fires on only 15% of ticks.
            boolean isPanicking = (wantsCover && activeCoverPos != null) || wantsRetreat;
            double shootChance = isPanicking ? 0.15D : 1.0D;
            // Blind for under 15 ticks, the mob still fires on a 40% roll to suppress the last
            // area seen.
            boolean shouldSuppress = !canSee && lostSightTicks < 15 && mob.m_217043_().m_188501_() < 0.4F;
            boolean distValid = dist <= maxRadius;
            boolean seeValid = seeTime >= 1 || shouldSuppress || isExplosive;

            if (distValid && seeValid) {
                double roll = mob.m_217043_().m_188500_();
                if (roll < shootChance) {
                    this.handleGunFiring(mob, gunOp, itemStack, target);
                } else {
                    this.stopFiring(gunOp);
                }
            } else {
                this.stopFiring(gunOp);
            }
        } else if (mob.f_19797_ % 20 == 0) {
            ModUtils.debug("[TACZ-AI] 未开枪原因: 手持物品非法");
        }
    }

    /**
     * Aims in two ways at once: a look-control call toward the target's eyes limited by a
     * weight-based step, then a direct write of body, head and pitch rotations computed from the
     * position difference. The step is 180 minus 1.5 times weight, never below 30; weight 20 gives
     * 150, and weight 100 or more gives 30.
     */
    private void faceTarget(Mob mob, LivingEntity target) {
        Vec3 targetEye = target.m_146892_();

        float maxStep = Math.max(30.0F, 180.0F - this.currentGunConfig.weight * 1.5F);
        mob.m_21563_().m_24950_(targetEye.f_82479_, targetEye.f_82480_, targetEye.f_82481_, maxStep, maxStep);

        double dX = target.m_20185_() - mob.m_20185_();
        double dY = target.m_20188_() - mob.m_20188_();
        double dZ = target.m_20189_() - mob.m_20189_();
        double hDist = Math.sqrt(dX * dX + dZ * dZ);
        // atan2 measures from the +X axis, so 90 is subtracted; a target straight along +Z (dX 0,
        // dZ 1) gives 90 - 90 = 0.
        float yaw = (float) (Math.atan2(dZ, dX) * (180D / Math.PI)) - 90.0F;
        float pitch = (float) -(Math.atan2(dY, hDist) * (180D / Math.PI));

        mob.m_5616_(yaw);
        mob.m_5618_(yaw);
        mob.m_146926_(pitch);
        mob.f_19860_ = pitch;
        mob.f_20886_ = yaw;
    }

    /**
     * Tries one shot, with gates in a fixed order: a missing gun, the shared cooldown and overheat
     * lock stop aiming and return; an active reload or bolt just returns; a missing gun index
     * returns. Only then is the ammo checked, with a reload attempted if empty. The shoot result
     * decides the follow-up cooldown.
     */
    private void handleGunFiring(Mob mob, IGunOperator gunOp, ItemStack stack, LivingEntity target) {
        IGun iGun = this.getGun(mob);
        if (iGun == null) return;

        if (this.fireBlockTicks > 0) {
            stopFiring(gunOp);
            return;
        }

        if (iGun.isOverheatLocked(stack)) {
            stopFiring(gunOp);
            return;
        }

        // Reload and bolt return without dropping aim so the mob stays aimed through them.
        if (gunOp.getDataHolder().reloadStateType.isReloading()) {
            return;
        }

        if (gunOp.getDataHolder().isBolting) {
            return;
        }

        GunData gunData = TimelessAPI.getCommonGunIndex(iGun.getGunId(stack)).map(index -> index.getGunData()).orElse(null);
        if (gunData == null) return;

        gunData.getBolt();
        boolean inventoryAmmo = iGun.useInventoryAmmo(stack);
        // Counts the magazine plus a chambered round; inventory-fed guns skip the reload branch
        // even when this is zero.
        boolean hasMag = this.getRawAmmoCount(mob, stack) > 0;

        if (!inventoryAmmo && !hasMag) {
            this.tryReload(mob, gunOp, stack);
            return;
        }

        // Aim and facing are refreshed immediately before shooting; the shot reads pitch and
        // m_6080_ through method references, so it uses the angles just set.
        mob.m_6858_(false);
        gunOp.aim(true);
        this.faceTarget(mob, target);

        ShootResult result = gunOp.shoot(mob::m_146909_, mob::m_6080_);
        if (result == ShootResult.SUCCESS) {
            playSound(stack, mob);
        } else if (result == ShootResult.NEED_BOLT) {
            // Bolt cycling is started and firing held off for 4 ticks.
            gunOp.bolt();
            this.fireBlockTicks = Math.max(this.fireBlockTicks, 4);
        } else if (result == ShootResult.NO_AMMO) {
            // A magazine-fed gun tries to reload; an inventory-fed one has nothing to load, so it
            // waits 20 ticks with aim dropped.
            if (!inventoryAmmo) {
                this.tryReload(mob, gunOp, stack);
            } else {
                this.fireBlockTicks = Math.max(this.fireBlockTicks, 20);
                stopFiring(gunOp);
                if (mob.f_19797_ % 40 == 0)
                    ModUtils.debug("[TACZ-AI] NO_AMMO(弹药耗尽/背包无货): " + iGun.getGunId(stack));
            }
        } else if (result == ShootResult.OVERHEATED) {
            this.fireBlockTicks = Math.max(this.fireBlockTicks, 40);
            stopFiring(gunOp);
        }
    }

    /**
     * Makes sure the operator has drawn the stack the mob now holds. It rebinds when the stack
     * reference, gun id or operator supplier differs from what was last bound, and also clears the
     * firing cooldown and refreshes the gun config. No gun held means no change.
     */
    private void ensureGunDrawn(Mob mob, IGunOperator gunOp) {
        ItemStack stack = this.getGunItemStack(mob);
        IGun gun = IGun.getIGunOrNull(stack);

        if (gun == null) {
            return;
        }

        ResourceLocation id = gun.getGunId(stack);
        Supplier<ItemStack> supplier = gunOp.getDataHolder().currentGunItem;

        // 不仅比对枪本身和 ID，还要比对供应商(Supplier)是否就是我们绑定的那个，不一致时重新绑定
        if (this.drawnGun != stack || !id.equals(this.drawnGunId) || supplier == null || supplier != this.drawnSupplier) {
            this.drawnGun = stack;
            this.drawnGunId = id;
            this.fireBlockTicks = 0;
            updateCurrentGunConfig(mob);

            // 1. 创建新的供应商实例
            this.drawnSupplier = () -> {
                ItemStack main = mob.m_21205_();
                ItemStack off = mob.m_21206_();
                // 只要手里还拿着这把枪，就返回这把枪，否则返回空物品
                return (stack == main || stack == off) ? stack : ItemStack.f_41583_;
            };

            // 2. 先登记当前持有的枪
            RangedCombatHelper.bindDrawnGun(mob, stack);

            // 3. 再调用 draw()
            gunOp.draw(this.drawnSupplier);
        }
    }

    /**
     * Calls reload when the operator does not need an ammo check or the gun reports it can reload.
     * A reload call that did not enter the reloading state costs a 4-tick wait, while being unable
     * to reload or holding a non-AbstractGunItem costs 20 ticks with aim dropped.
     */
    private void tryReload(Mob mob, IGunOperator gunOp, ItemStack stack) {
        if (stack.m_41720_() instanceof AbstractGunItem gun) {
            if (!gunOp.needCheckAmmo() || gun.canReload(mob, stack)) {
                gunOp.reload();
                if (!gunOp.getDataHolder().reloadStateType.isReloading()) {
                    this.fireBlockTicks = 4;
                }
            } else {
                this.fireBlockTicks = 20;
                stopFiring(gunOp);
            }
        } else {
            this.fireBlockTicks = 20;
            stopFiring(gunOp);
        }
    }

    @Deprecated
    public static void loadChamberFromVirtualInventory(Mob zombie, ItemStack gunStack, int requestAmount) {
        if (zombie == null)
            return;

        IGun iGun = IGun.getIGunOrNull(gunStack);
        if (iGun == null)
            return;

        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(zombie);
        if (inv == null)
            return;

        ResourceLocation gunId = iGun.getGunId(gunStack);
        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(gunId);
        if (gunIndexOpt.isEmpty())
            return;

        GunData gunData = gunIndexOpt.get().getGunData();
        ResourceLocation targetAmmoId = gunData.getAmmoId();
        if (targetAmmoId == null)
            return;

        // Open-bolt guns never hold a chambered round, so no extra round is requested for them.
        boolean allowBarrel = gunData.getBolt() != Bolt.OPEN_BOLT;
        boolean hasBarrel = iGun.hasBulletInBarrel(gunStack);
        boolean needsChamber = allowBarrel && !hasBarrel;

        int baseCap = gunData.getAmmoAmount();
        int dummyCap = iGun.getMaxDummyAmmoAmount(gunStack);
        int maxCapacity = baseCap + dummyCap;
        int currentMagAmmo = iGun.getCurrentAmmoCount(gunStack);
        int currentDummyAmmo = iGun.getDummyAmmoAmount(gunStack);
        int currentTotalAmmo = currentMagAmmo + currentDummyAmmo;

        // Clamped at 0 so an overfull magazine or a negative request does not ask for negative
        // ammo.
        int ammoNeededForMag = Math.max(0, Math.min(requestAmount, maxCapacity - currentTotalAmmo));
        int totalNeeded = ammoNeededForMag + (needsChamber ? 1 : 0);

        if (totalNeeded <= 0) {
            ModUtils.debug("[TACZ-DEBUG] 退出: 弹匣已满且枪膛无需补充子弹");
            return;
        }

        int extracted = inv.extractAmmo(targetAmmoId, totalNeeded);

        if (extracted <= 0) {
            ModUtils.debug("[TACZ-DEBUG] ❌ 失败: 虚拟背包中没有匹配 [" + targetAmmoId + "] 的子弹！");
            return;
        }

        if (needsChamber) {
            iGun.setBulletInBarrel(gunStack, true);
            // The chambered round is taken out of the extracted count first; a partial extraction
            // still chambers before filling the magazine.
            extracted -= 1;
        }

        if (extracted > 0) {
            iGun.setCurrentAmmoCount(gunStack, currentMagAmmo + extracted);
        }

        // The inventory is written back only after a successful extraction; every earlier exit
        // leaves it untouched.
        inv.saveToNBT();

    }

    /**
     * Sends the third-person shot sound to players within 64 blocks at volume 0.8, with pitch
     * randomized between 0.9 and 1.025.
     */
    public static void playSound(ItemStack itemStack, LivingEntity shooter) {
        if (itemStack.m_41720_() instanceof IGun gun) {
            String soundId = SoundManager.SHOOT_3P_SOUND;
            SoundManager.sendSoundToNearby(shooter, 64, gun.getGunId(itemStack), gun.getGunDisplayId(itemStack), soundId,
                    0.8F, 0.9F + shooter.m_217043_().m_188501_() * 0.125F);
        }
    }

    /**
     * Moves away from the target. It uses a searched retreat point at 1.25 times speed when one is
     * held, or else a point 4 blocks straight away horizontally at 1.2 times speed. A new search
     * runs only when no point is held, the 20-tick cooldown is over and the last search did not
     * fail.
     */
    private void executeRetreatMovement(Mob mob, LivingEntity target, float moveSpeed) {
        if (activeRetreatPos == null && this.retreatSearchCooldown <= 0 && !this.retreatSearchFailed) {
            this.activeRetreatPos = findRetreatPosition(mob, target, 10.0F);
            this.retreatSearchCooldown = 20;
            if (this.activeRetreatPos == null) this.retreatSearchFailed = true;
        }

        if (activeRetreatPos != null) {
            mob.m_21573_().m_26519_(activeRetreatPos.f_82479_, activeRetreatPos.f_82480_, activeRetreatPos.f_82481_, moveSpeed * 1.25F);
            // Within 2 blocks (squared 4) the point counts as reached and is cleared, so a later
            // call may search again.
            if (mob.m_20182_().m_82557_(this.activeRetreatPos) < 4.0D) {
                this.activeRetreatPos = null;
            }
        } else {
            Vec3 diff = mob.m_20182_().m_82546_(target.m_20182_());
            Vec3 escapeDir = new Vec3(diff.f_82479_, 0.0D, diff.f_82481_).m_82541_();
            Vec3 fallback = mob.m_20182_().m_82549_(escapeDir.m_82490_(4.0D));
            mob.m_21573_().m_26519_(fallback.f_82479_, fallback.f_82480_, fallback.f_82481_, moveSpeed * 1.2F);
        }
    }

    /**
     * Projects a point the given distance directly away from the target on the horizontal plane,
     * then returns the first safe block centre in a 5x3x5 box around it. The order comes from
     * BlockPos iteration, not nearness, and the result is null when none is safe.
     */
    private Vec3 findRetreatPosition(Mob mob, LivingEntity target, float distance) {
        Vec3 diff = mob.m_20182_().m_82546_(target.m_20182_());
        Vec3 dir = new Vec3(diff.f_82479_, 0.0D, diff.f_82481_).m_82541_();
        Vec3 idealPos = mob.m_20182_().m_82549_(dir.m_82490_(distance));

        BlockPos idealBlockPos = BlockPos.m_274446_(idealPos);
        for (BlockPos pos : BlockPos.m_121940_(idealBlockPos.m_7918_(-2, -1, -2), idealBlockPos.m_7918_(2, 1, 2))) {
            Vec3 candidate = Vec3.m_82539_(pos);
            if (isSafePosition(mob, candidate)) return candidate;
        }
        return null;
    }

    /**
     * Scans a box of side 2*range+1 from one below to two above the mob, for example 17x4x17 =
     * 1156 positions at range 8. Each safe candidate gets a ray cast from the target's eyes to a
     * point raised by m_20192_, and blocked ones count as cover. The one nearest the mob wins, or
     * null when none qualifies.
     */
    private Vec3 findCoverPosition(Mob mob, LivingEntity target, int range) {
        BlockPos mobPos = mob.m_20183_();
        Vec3 targetEye = target.m_146892_();
        Vec3 bestCover = null;
        double bestDist = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121940_(
                mobPos.m_7918_(-range, -1, -range),
                mobPos.m_7918_(range, 2, range))) {
            Vec3 candidateVec = Vec3.m_82539_(pos);

            if (!isSafePosition(mob, candidateVec)) continue;

            Vec3 candidateEye = candidateVec.m_82520_(0, mob.m_20192_(), 0);
            ClipContext context = new ClipContext(targetEye, candidateEye, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob);
            BlockHitResult result = mob.m_9236_().m_45547_(context);

            if (result.m_6662_() == HitResult.Type.BLOCK) {
                double dist = mob.m_20182_().m_82557_(candidateVec);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestCover = candidateVec;
                }
            }
        }
        return bestCover;
    }

    /**
     * A position passes only if the block itself or one of the two below satisfies m_280296_, and
     * the block there is not in a rejected fluid tag, not one of six listed block types and does
     * not satisfy m_60828_.
     */
    private boolean isSafePosition(Mob mob, Vec3 pos) {
        BlockPos blockPos = BlockPos.m_274446_(pos);
        Level level = mob.m_9236_();

        boolean hasFloor = false;
        for (int i = 0; i <= 2; i++) {
            if (level.m_8055_(blockPos.m_6625_(i)).m_280296_()) {
                hasFloor = true;
                break;
            }
        }

        if (!hasFloor) return false;

        BlockState state = level.m_8055_(blockPos);
        FluidState fluid = level.m_6425_(blockPos);

        if (fluid.m_205070_(FluidTags.f_13132_)) return false;
        if (state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)) return false;
        if (state.m_60713_(Blocks.f_50683_) || state.m_60713_(Blocks.f_50684_)) return false;
        if (state.m_60713_(Blocks.f_50128_)) return false;
        if (state.m_60713_(Blocks.f_50685_)) return false;
        if (state.m_60828_(level, blockPos)) return false;

        return true;
    }

    /**
     * Firing is stopped only by turning aim off; shots happen only when handleGunFiring calls
     * shoot.
     */
    private void stopFiring(IGunOperator op) {
        op.aim(false);
    }

    /**
     * True only when the gun's bullet data carries explosion data flagged to explode; missing
     * index or bullet data counts as non-explosive.
     */
    private boolean isExplosiveWeapon(ItemStack stack) {
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun == null) return false;
        return TimelessAPI.getCommonGunIndex(iGun.getGunId(stack)).map(index -> {
            BulletData bulletData = index.getGunData().getBulletData();
            if (bulletData == null) return false;
            ExplosionData explosionData = bulletData.getExplosionData();
            return explosionData != null && explosionData.isExplode();
        }).orElse(false);
    }

    /**
     * Sets movement input for circling the target. Every 20 ticks each direction flips on a 30%
     * roll, and distance then forces backing off or pressing in. Radius 20 makes the mob advance
     * when farther than 16 and back away when nearer than 6.
     */
    private void updateStrafing(Mob mob, double dist, double maxRadius) {
        strafeTime++;
        if (strafeTime >= 20) {
            if (mob.m_217043_().m_188501_() < 0.3) strafeLeft = !strafeLeft;
            if (mob.m_217043_().m_188501_() < 0.3) strafeBack = !strafeBack;
            strafeTime = 0;
        }
        if (dist > maxRadius * 0.8) strafeBack = false;
        else if (dist < maxRadius * 0.3) strafeBack = true;

        float forward = strafeBack ? -0.45F : 0.45F;
        float side = strafeLeft ? 0.5F : -0.5F;

        Vec3 lookVec = mob.m_20252_(1F);
        // The look vector turned a quarter turn through m_82524_ gives the sideways axis for the
        // strafe component.
        Vec3 sideVec = lookVec.m_82524_((float) (Math.PI / 2D));
        Vec3 moveVec = lookVec.m_82490_(forward).m_82549_(sideVec.m_82490_(side));
        // The move is probed 1.5 times ahead; if unsafe, the side is flipped and re-probed one
        // step out, and if that fails too the mob stands still.
        Vec3 predictedPos = mob.m_20182_().m_82549_(moveVec.m_82490_(1.5D));

        if (!isSafePosition(mob, predictedPos)) {
            strafeLeft = !strafeLeft;
            Vec3 reversedSide = sideVec.m_82490_(strafeLeft ? 0.5 : -0.5);
            Vec3 checkPos = mob.m_20182_().m_82549_(lookVec.m_82490_(forward).m_82549_(reversedSide));
            if (!isSafePosition(mob, checkPos)) {
                mob.m_21566_().m_24988_(0F, 0F);
                return;
            }
        }
        mob.m_21566_().m_24988_(forward, side);
    }

    private IGunOperator gunOperator(Mob mob) {
        return IGunOperator.fromLivingEntity(mob);
    }

    private boolean isHoldingGun(Mob mob) {
        return getGun(mob) != null;
    }

    private IGun getGun(Mob mob) {
        ItemStack stack = this.getGunItemStack(mob);
        return IGun.getIGunOrNull(stack);
    }

    private ItemStack getGunItemStack(Mob mob) {
        return RangedCombatHelper.getGunStack(mob);
    }

    /**
     * Magazine count plus one for a chambered round, not counting the chamber on open-bolt guns;
     * zero for an empty stack, a non-gun or an unknown gun index.
     */
    private int getRawAmmoCount(Mob mob, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun == null) return 0;
        return TimelessAPI.getCommonGunIndex(iGun.getGunId(stack)).map(index -> {
            GunData data = index.getGunData();
            boolean hasInBarrel = iGun.hasBulletInBarrel(stack) && data.getBolt() != Bolt.OPEN_BOLT;
            return iGun.getCurrentAmmoCount(stack) + (hasInBarrel ? 1 : 0);
        }).orElse(0);
    }

    /**
     * Checks whether the mob's view is pointed close enough to the target's eyes, with a tolerance
     * that narrows with weapon weight and widens at close range. Weight 40 gives max(15, 35 - 10)
     * = 25 degrees; at 10 blocks another 32 - 10 = 22 is added, so the angle must be under 47
     * degrees.
     */
    private boolean isRightAngle(Mob mob, LivingEntity target) {
        Vec3 eyePos = mob.m_146892_();
        Vec3 targetEyePos = target.m_146892_();

        // 1. 防御除以 0 的崩溃：如果怪物和目标的眼睛坐标重合，直接判定为真
        Vec3 targetVec = targetEyePos.m_82546_(eyePos);
        double targetLength = targetVec.m_82553_();
        if (targetLength < 0.0001D) {
            return true;
        }

        float pitch = mob.m_146909_();
        float yaw = mob.m_6080_();

        // 2. 根据俯仰角和头部偏航角计算视线向量
        float yawCos = (float) Math.cos(-yaw * 0.017453292F - (float) Math.PI);
        float yawSin = (float) Math.sin(-yaw * 0.017453292F - (float) Math.PI);
        float pitchCos = (float) -Math.cos(-pitch * 0.017453292F);
        float pitchSin = (float) Math.sin(-pitch * 0.017453292F);

        Vec3 realLookVec = new Vec3(yawSin * pitchCos, pitchSin, yawCos * pitchCos);

        // 重要：必须使用单位向量进行点积运算，否则点积结果会随着距离剧烈波动
        Vec3 targetNormal = targetVec.m_82541_();
        double cos = realLookVec.m_82526_(targetNormal);

        // 3. 防御误差精度：强制约束 cos 在 -1.0 到 1.0 之间，防止浮点数精度误差导致 acos 返回 NaN
        cos = Math.max(-1.0, Math.min(1.0, cos));

        // 4. 计算真实的视角夹角（使用角度制）
        double degrees = Math.toDegrees(Math.acos(cos));

        // 5. 武器越重，允许偏离的基础角度越小（最低 15 度）
        double baseAngle = Math.max(15.0D, 35.0D - this.currentGunConfig.weight * 0.25D);
        double threshold = baseAngle;

        // 动态曲线：距离越近，允许的可容错角度越大
        threshold += Math.max(0.0D, 32.0D - mob.m_20270_(target));

        return degrees < threshold;
    }


    /**
     * Melee needs the target within 2 blocks and the cooldown, 2500 ms plus 30 ms per weight
     * point, to have passed since the operator's last melee timestamp. The cooldown runs on
     * wall-clock milliseconds, not game ticks; weight 10 gives 2800 ms.
     */
    private boolean canMeleeAttack(Mob mob, IGunOperator op, LivingEntity target) {
        long meleeCooldown = 2500L + this.currentGunConfig.weight * 30L;
        return System.currentTimeMillis() - op.getDataHolder().meleeTimestamp > meleeCooldown && mob.m_20270_(target) < 2.0D;
    }
}
