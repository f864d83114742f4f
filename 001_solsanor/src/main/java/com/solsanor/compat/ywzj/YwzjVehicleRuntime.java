/*
 * Runs AI-crewed ZBL vehicles from the external vehicle library on the server. register hooks
 * onServerTick, which runs once per server tick. Every 20 ticks it rescans all levels for tagged
 * vehicles into cachedVehicles. It then either stops each cached vehicle's controls or runs
 * tickVehicle on it, and finally counts down to spawnOne near a random player. Per-vehicle state
 * is kept in two static maps keyed by vehicle UUID, TARGETS for the locked target and CREW for the
 * spawned zombies, and collectVehicles drops entries for vehicles it no longer finds. The stuck
 * and reverse counters used for driving are kept in each vehicle's persistent data.
 */
package com.solsanor.compat.ywzj;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.brains.NearestAttackTargetBehavior;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.TargetRuleMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.ywzj.vehicle.api.custom.IVehicleDataManager;
import org.ywzj.vehicle.custom.CommonAssetsManager;
import org.ywzj.vehicle.custom.vehicle.BaseVehicleData;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.vehicle.part.PartUnit;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;
import org.ywzj.vehicle.vehicle.weapon.VehicleMultiWeapons;

public final class YwzjVehicleRuntime {
    /**
     * Used both to look up the vehicle's construction data and as the key patched in the weapon
     * heat config cache.
     */
    private static final ResourceLocation ZBL_ID = ResourceLocation.m_135820_("rvp:zbl08a");
    /**
     * Only vehicles carrying this tag are collected, counted toward MAX_VEHICLES and ticked.
     */
    private static final String ZBL_TAG = "solsanor:zbl08a";
    private static final String ZBL_DAY_KEY = "spawn_zbl";
    private static final String ZBL_MODE_KEY = "zbl_vehicle_enable";
    private static final String TURRET_ID = "turret";
    /**
     * On each scan, vehicles with this tag are cleaned up instead of ticked.
     */
    private static final String RETIRED_AIRCRAFT_TAG = "solsanor:ea18g";
    /**
     * Put on every spawned crew zombie so discardTaggedPassengers can find them among passengers
     * even after their CREW entry is gone.
     */
    private static final String DRIVER_TAG = "solsanor:zbl_driver";
    /**
     * Compared against cached vehicles that pass both the m_213877_ and isDestroyed checks, so
     * wrecks still cached do not count.
     */
    private static final int MAX_VEHICLES = 2;
    private static final int SPAWN_RETRY_TICKS = 100;
    /**
     * spawnCooldown is set to 100 ticks after each attempt and raised to 1200 ticks after a
     * success, which is 5 s versus 60 s at 20 ticks per second.
     */
    private static final int SPAWN_SUCCESS_TICKS = 1200;
    /**
     * In blocks; callers compare squared distances, so the real limit is 9216.
     */
    private static final double ENGAGE_RANGE = 96D;
    private static int spawnCooldown;
    private static int scanCooldown;
    private static int debugTicks;
    private static boolean configHeatPatchLogged;
    /**
     * Replaced only by a rescan, so between scans it may still hold vehicles that have since been
     * removed.
     */
    private static List<AbstractVehicle> cachedVehicles = List.of();
    private static final Map<UUID, LivingEntity> TARGETS = new HashMap<>();
    /**
     * Index 0 of each list is treated as the driver.
     */
    private static final Map<UUID, List<Zombie>> CREW = new HashMap<>();

    private YwzjVehicleRuntime() {
    }

    /**
     * Adds the tick listener and logs the spawn_zbl stage as "day-endDay", or "missing" when no
     * stage is configured.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(YwzjVehicleRuntime::onServerTick);
        var stage = ConfigData.dayConfigData == null ? null : ConfigData.dayConfigData.data.get(ZBL_DAY_KEY);
        ModUtils.log("[ZBL] 联动已注册：template={} stage={} mode={}", ConfigData.isTemplateEnabled(),
                stage == null ? "missing" : stage.day + "-" + stage.endDay, ConfigData.isModeEnable(ZBL_MODE_KEY));
    }

    /**
     * The template switch must be on. Without a spawn_zbl stage, the day gate falls back to
     * effective days 90 to 100 inclusive, so day 95 passes and day 89 fails. The mode gate passes
     * when there is no enable config or it lacks zbl_vehicle_enable.
     */
    private static boolean enabled() {
        if (!ConfigData.isTemplateEnabled()) return false;
        var stage = ConfigData.dayConfigData == null ? null : ConfigData.dayConfigData.data.get(ZBL_DAY_KEY);
        boolean dayGate = stage == null
                ? ConfigData.effectiveDay() >= 90L && ConfigData.effectiveDay() <= 100L
                : ConfigData.isDayEnable(ZBL_DAY_KEY);
        boolean modeGate = ConfigData.enableConfigData == null
                || !ConfigData.enableConfigData.Data.containsKey(ZBL_MODE_KEY)
                || ConfigData.isModeEnable(ZBL_MODE_KEY);
        return dayGate && modeGate;
    }

    /**
     * Handles only the END phase.
     */
    private static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // scanCooldown starts at 0, so the first handled tick scans immediately.
        if (--scanCooldown <= 0) {
            cachedVehicles = collectVehicles(server);
            scanCooldown = 20;
        }
        int active = 0;
        for (AbstractVehicle vehicle : cachedVehicles) {
            if (!vehicle.m_213877_() && !vehicle.isDestroyed()) active++;
        }
        boolean enabled = enabled();
        // debugTicks is post-incremented from 0, so the status log fires on the first handled tick
        // and then every 200 handled ticks.
        if (debugTicks++ % 200 == 0) {
            boolean data = CommonAssetsManager.vehicleDataManager().getVehicleData(ZBL_ID).isPresent();
            ModUtils.log("[ZBL] day={} stage={} dayGate={} modeGate={} enabled={} data={} active={} cooldown={}",
                    ConfigData.effectiveDay(), ConfigData.dayConfigData == null ? "null" : (ConfigData.dayConfigData.data.get(ZBL_DAY_KEY) == null ? "missing" : ConfigData.dayConfigData.data.get(ZBL_DAY_KEY).day + "-" + ConfigData.dayConfigData.data.get(ZBL_DAY_KEY).endDay),
                    ConfigData.isDayEnable(ZBL_DAY_KEY), ConfigData.isModeEnable(ZBL_MODE_KEY), enabled, data, active, spawnCooldown);
        }
        // When the feature is disabled, existing vehicles and their crews are left in place but
        // all movement flags are cleared.
        for (AbstractVehicle vehicle : cachedVehicles) {
            if (!enabled) stopControls(vehicle);
            else tickVehicle(vehicle);
        }
        // The spawn countdown keeps running while disabled and resets to 100 even then, so
        // spawning resumes within 100 ticks of being re-enabled.
        if (--spawnCooldown > 0) return;
        spawnCooldown = SPAWN_RETRY_TICKS;
        if (!enabled) return;
        if (active < MAX_VEHICLES && spawnOne(server)) spawnCooldown = SPAWN_SUCCESS_TICKS;
    }

    /**
     * Scans every server level and returns the tagged vehicles. It also cleans up vehicles tagged
     * with the retired aircraft tag and drops stale TARGETS and CREW entries.
     */
    private static List<AbstractVehicle> collectVehicles(MinecraftServer server) {
        List<AbstractVehicle> result = new ArrayList<>();
        Set<UUID> alive = new HashSet<>();
        for (ServerLevel level : server.m_129785_()) {
            List<Entity> entities = new ArrayList<>();
            // The entities are copied into a list first, so changes made to vehicles during the
            // loop do not touch the level's own iteration.
            level.m_8583_().forEach(entities::add);
            for (Entity entity : entities) {
                if (!(entity instanceof AbstractVehicle vehicle)) continue;
                // For a retired aircraft, its tagged zombies go first. If no passengers remain,
                // the vehicle itself is removed with m_146870_; otherwise m_20137_ is called with
                // the tag. Either way it is not returned.
                if (vehicle.m_19880_().contains(RETIRED_AIRCRAFT_TAG)) {
                    discardTaggedPassengers(vehicle);
                    if (vehicle.m_20197_().isEmpty()) vehicle.m_146870_();
                    else vehicle.m_20137_(RETIRED_AIRCRAFT_TAG);
                    continue;
                }
                if (!vehicle.m_19880_().contains(ZBL_TAG)) continue;
                result.add(vehicle);
                alive.add(vehicle.m_20148_());
            }
        }
        // TARGETS entries are simply dropped, but CREW entries for vanished vehicles also have
        // their zombies removed, so no crew outlives its vehicle.
        TARGETS.keySet().retainAll(alive);
        CREW.entrySet().removeIf(entry -> {
            if (alive.contains(entry.getKey())) return false;
            for (Zombie zombie : entry.getValue()) if (!zombie.m_213877_()) zombie.m_146870_();
            return true;
        });
        return result;
    }

    /**
     * Per-tick order: handle a wreck, make sure a driver exists, keep the vehicle running,
     * validate or find a target, then drive and fire. If no crew can be mounted, the vehicle
     * itself is removed.
     */
    private static void tickVehicle(AbstractVehicle vehicle) {
        if (vehicle.m_213877_()) return;
        if (!(vehicle.m_9236_() instanceof ServerLevel level)) return;
        // A destroyed vehicle loses its crew and stops, but stays in the world.
        if (vehicle.isDestroyed()) {
            discardCrew(vehicle);
            stopControls(vehicle);
            return;
        }
        Zombie driver = getDriverZombie(vehicle);
        if (driver == null) {
            discardCrew(vehicle);
            if (!mountCrew(level, vehicle)) { vehicle.m_146870_(); return; }
            driver = getDriverZombie(vehicle);
        }
        // Checked again because mountCrew can succeed while the new driver fails m_6084_.
        if (driver == null) return;
        vehicle.controlUnit.setOperator(driver);
        // Re-mounting a driver who has left the seat is tried at most once every 10 game ticks.
        if (driver.m_20202_() != vehicle && level.m_46467_() % 10L == 0L) driver.m_7998_(vehicle, true);
        // Runs every tick, snapping crew to their seat positions and clearing their motion.
        seatCrew(vehicle);
        if (!vehicle.isEngineOn()) vehicle.toggleEngine(Boolean.TRUE);
        // Energy is topped up to energyCapacity every tick, so the vehicle never runs dry.
        if (vehicle.energyInfo != null) vehicle.setEnergy(vehicle.energyInfo.energyCapacity);
        // Crew top-up and ammo refill run every 20 game ticks, and the heat patch and status log
        // every 100.
        if (level.m_46467_() % 20L == 0L) {
            ensureCrew(level, vehicle);
            refillAmmo(vehicle);
            if (level.m_46467_() % 100L == 0L) {
                patchHeatConfig();
                org.ywzj.vehicle.vehicle.control.ControlUnit c = vehicle.controlUnit;
                LivingEntity shown = TARGETS.get(vehicle.m_20148_());
                ModUtils.log("[ZBL] 运行：driver={} riding={} engine={} hasPower={} power={} energy={} xRot={} yRot={} vel={} onGround={} target={} pos={}",
                        driver.m_7755_().getString(), driver.m_20202_() == vehicle, vehicle.isEngineOn(),
                        vehicle.hasPower(), vehicle.getPower(), vehicle.getEnergy(), c.xRot, c.yRot,
                        vehicle.m_20184_().m_82553_(), vehicle.m_20096_(),
                        shown == null ? "none" : shown.m_7755_().getString(), vehicle.m_20183_());
            }
        }
        LivingEntity target = TARGETS.get(vehicle.m_20148_());
        if (target != null) {
            // The limit is ENGAGE_RANGE squared, the same bound findTarget uses.
            // Players failing either mode check are dropped, and non-players must also still match
            // the configured rules.
            boolean invalid = !target.m_6084_() || target.m_9236_() != level || target.m_20280_(vehicle) > ENGAGE_RANGE * ENGAGE_RANGE;
            if (!invalid) {
                if (!NearestAttackTargetBehavior.eligible(driver, target)) invalid = true;
                else if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) invalid = true;
                else if (!(target instanceof Player) && !TargetRuleMatcher.matchesConfigured(driver, target)) invalid = true;
            }
            if (invalid) {
                // Only the creative/spectator reason is logged; range, level and rule failures
                // drop the target silently.
                if (target instanceof Player p && (p.m_7500_() || p.m_5833_()))
                    ModUtils.log("[ZBL] 目标 {} 已进入创造/旁观，解除锁定", p.m_7755_().getString());
                target = null; TARGETS.remove(vehicle.m_20148_());
            }
        }
        // A new target is searched for only every 10 game ticks, so a vehicle without one stays
        // stopped until the next search.
        if (target == null && level.m_46467_() % 10L == 0L) {
            target = findTarget(level, vehicle, driver);
            if (target != null) TARGETS.put(vehicle.m_20148_(), target);
        }
        if (target == null) { stopControls(vehicle); return; }
        drive(vehicle, target);
        aimAndFire(vehicle, target, driver);
    }

    /**
     * Players always win: any eligible player within ENGAGE_RANGE is returned before non-players
     * are considered. A player at 90 blocks is chosen over an eligible mob at 5 blocks. Returns
     * null when the attacker is not a Mob.
     */
    private static LivingEntity findTarget(ServerLevel level, AbstractVehicle vehicle, LivingEntity attacker) {
        if (!(attacker instanceof net.minecraft.world.entity.Mob mob)) return null;
        double bestDistance = ENGAGE_RANGE * ENGAGE_RANGE;
        Player bestPlayer = null;
        for (Player player : level.m_6907_()) {
            if (!NearestAttackTargetBehavior.eligible(mob, player)) continue;
            double distance = player.m_20280_(vehicle);
            if (distance < bestDistance) { bestDistance = distance; bestPlayer = player; }
        }
        if (bestPlayer != null) return bestPlayer;
        // bestDistance is still 9216 here, so the box search, inflated by 96, is cut down to the
        // same spherical range.
        LivingEntity best = null;
        double radius = ENGAGE_RANGE;
        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, vehicle.m_20191_().m_82400_(radius))) {
            if (candidate instanceof Player || !NearestAttackTargetBehavior.eligible(mob, candidate)
                    || !TargetRuleMatcher.matchesConfigured(attacker, candidate)) continue;
            double distance = candidate.m_20280_(vehicle);
            if (distance < bestDistance) { bestDistance = distance; best = candidate; }
        }
        return best;
    }

    /**
     * Steers toward the target on the horizontal plane and keeps it between 14 and 30 blocks away.
     * It also notices when the vehicle is stuck and backs up for a while.
     */
    private static void drive(AbstractVehicle vehicle, LivingEntity target) {
        org.ywzj.vehicle.vehicle.control.ControlUnit control = vehicle.controlUnit;
        double dx = target.m_20185_() - vehicle.m_20185_();
        double dz = target.m_20189_() - vehicle.m_20189_();
        // Converts the direction to the target into the vehicle's yaw frame. With dx=0 and dz=10,
        // atan2 gives 90 degrees, so desiredYaw is 0.
        float desiredYaw = (float) (Math.atan2(dz, dx) * 180D / Math.PI) - 90F;
        float delta = Mth.m_14177_(desiredYaw - vehicle.m_146908_());
        // The 4-degree dead band on each side stops the vehicle from jittering left and right when
        // it is roughly on heading.
        control.left = delta > 4F;
        control.right = delta < -4F;
        double distance = Math.sqrt(dx * dx + dz * dz);
        double near = 14D;
        double far = 30D;
        CompoundTag data = vehicle.getPersistentData();
        int reverse = data.m_128451_("zbl_reverse");
        // Being closer than 14 blocks takes priority over the reverse countdown, which is not
        // decremented while it applies. Between 14 and 30 blocks the vehicle holds position.
        if (distance < near) {
            control.forward = false;
            control.backward = true;
        } else if (reverse > 0) {
            control.forward = false;
            control.backward = true;
            data.m_128405_("zbl_reverse", reverse - 1);
        } else if (distance > far) {
            control.forward = true;
            control.backward = false;
        } else {
            control.forward = false;
            control.backward = false;
        }
        // Stuck detection needs a stored previous position, so it is skipped on the first call.
        // Moving less than 0.75 blocks (squared 0.5625) per call while farther than 30 blocks
        // counts one stuck tick. After more than 40 such calls in a row, the vehicle reverses for
        // 40 calls.
        if (data.m_128441_("zbl_last_x")) {
            double moved = vehicle.m_20182_().m_82557_(new Vec3(
                    data.m_128459_("zbl_last_x"), data.m_128459_("zbl_last_y"), data.m_128459_("zbl_last_z")));
            if (distance > far && moved < 0.75D * 0.75D) data.m_128405_("zbl_stuck", data.m_128451_("zbl_stuck") + 1);
            else data.m_128405_("zbl_stuck", 0);
            if (data.m_128451_("zbl_stuck") > 40) {
                data.m_128405_("zbl_reverse", 40);
                data.m_128405_("zbl_stuck", 0);
            }
        }
        // Stored on every call, so the next call measures the movement of a single tick.
        data.m_128347_("zbl_last_x", vehicle.m_20185_());
        data.m_128347_("zbl_last_y", vehicle.m_20186_());
        data.m_128347_("zbl_last_z", vehicle.m_20189_());
    }

    /**
     * Aims the turret with lead: the target's m_146892_ position plus its velocity times
     * min(distance, 40) / 20. At 30 blocks the velocity is scaled by 1.5, and from 40 blocks on it
     * is capped at 2.0. Shot 0 is fired only when pitch and wrapped yaw are both within 5 degrees
     * of the aim.
     */
    private static void aimAndFire(AbstractVehicle vehicle, LivingEntity target, LivingEntity driver) {
        Optional<PartUnit<?>> optional = vehicle.getPartUnit(TURRET_ID);
        if (optional.isEmpty() || !(optional.get() instanceof WeaponUnit turret)) return;
        double distance = Math.sqrt(vehicle.m_20280_(target));
        Vec3 aim = target.m_146892_().m_82549_(target.m_20184_().m_82490_(Math.min(distance, 40D) / 20D));
        turret.aim(aim);
        if (Math.abs(turret.getXRot() - turret.getXAimRot()) > 5F) return;
        if (Math.abs(Mth.m_14177_(turret.getYRot() - turret.getYAimRot())) > 5F) return;
        turret.shoot(0, turret.aimContexts(), driver);
    }

    private static void refillAmmo(AbstractVehicle vehicle) {
        for (PartUnit<?> part : vehicle.getPartUnits()) {
            if (!(part instanceof WeaponUnit unit)) continue;
            // Merged into a set so a weapon listed in more than one of these collections is
            // refilled only once.
            Set<AbstractVehicleWeapon<?>> all = new java.util.HashSet<>();
            all.addAll(unit.getIndexedWeapons());
            all.addAll(unit.weapons);
            all.addAll(unit.secondaryWeapons);
            for (AbstractVehicleWeapon<?> weapon : all) {
                refillWeapon(weapon);
            }
        }
    }

    /**
     * Multi-weapons are refilled by recursing into their sub-weapons. Weapons whose capacity is
     * zero or less are left untouched.
     */
    private static void refillWeapon(AbstractVehicleWeapon<?> weapon) {
        if (weapon == null) return;
        if (weapon instanceof VehicleMultiWeapons multi) {
            for (AbstractVehicleWeapon<?> sub : multi.getSubWeapons()) {
                refillWeapon(sub);
            }
        } else {
            int capacity = weapon.getMaxCapacity();
            if (capacity > 0 && weapon.getRemainAmmo() < capacity) {
                weapon.setRemainAmmo(capacity);
            }
        }
    }

    /**
     * Uses reflection to read the static CONFIGS map of the heat config cache. It builds a copy in
     * which every slot under ZBL_ID maps to DISABLED and installs it through replace.
     */
    private static void patchHeatConfig() {
        try {
            Class<?> cacheClass = Class.forName("org.ywzj.rvp.config.RVP_VehicleWeaponHeatConfigCache");
            Class<?> configClass = Class.forName("org.ywzj.rvp.config.RVP_VehicleWeaponHeatConfig");
            java.lang.reflect.Field configsField = cacheClass.getDeclaredField("CONFIGS");
            configsField.setAccessible(true);

            Object disabled = configClass.getField("DISABLED").get(null);
            Object raw = configsField.get(null);
            if (!(raw instanceof Map<?, ?> source)) {
                return;
            }

            Map<Object, Object> patched = new HashMap<>();
            boolean changed = false;
            for (Map.Entry<?, ?> entry : source.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (ZBL_ID.equals(key) && value instanceof Map<?, ?> slots) {
                    // Slots count as already disabled only if they compare identical to DISABLED;
                    // if so, no copy is installed.
                    boolean alreadyDisabled = !slots.isEmpty()
                            && slots.values().stream().allMatch(v -> v == disabled);
                    if (alreadyDisabled) {
                        patched.put(key, value);
                        continue;
                    }

                    Map<Object, Object> replaced = new HashMap<>();
                    for (Object slot : slots.keySet()) {
                        replaced.put(slot, disabled);
                    }
                    patched.put(key, replaced);
                    changed = true;
                } else {
                    patched.put(key, value);
                }
            }

            if (!changed) {
                return;
            }

            // replace is called only when the ZBL entry actually changed, so later calls after a
            // successful patch do nothing.
            cacheClass.getMethod("replace", Map.class).invoke(null, patched);
            // The one flag covers both outcomes, so only the first success or the first failure is
            // ever logged.
            if (!configHeatPatchLogged) {
                configHeatPatchLogged = true;
                ModUtils.log("[ZBL] 已通过 RVP 配置接口禁用 ZBL-08A 武器过热");
            }
        } catch (Throwable throwable) {
            if (!configHeatPatchLogged) {
                configHeatPatchLogged = true;
                ModUtils.log("[ZBL] 禁用武器过热失败（不影响其他功能）：{}", throwable);
            }
        }
    }

    /**
     * Clears only the four movement flags; the operator and the turret are left as they are.
     */
    private static void stopControls(AbstractVehicle vehicle) {
        org.ywzj.vehicle.vehicle.control.ControlUnit control = vehicle.controlUnit;
        control.forward = false;
        control.backward = false;
        control.left = false;
        control.right = false;
    }

    /**
     * Does not prune the crew list. A dead first entry makes this return null, which leads
     * tickVehicle to rebuild the whole crew.
     */
    private static Zombie getDriverZombie(AbstractVehicle vehicle) {
        List<Zombie> crew = CREW.get(vehicle.m_20148_());
        if (crew == null || crew.isEmpty()) return null;
        Zombie zombie = crew.get(0);
        return zombie.m_6084_() ? zombie : null;
    }

    /**
     * Succeeds as long as the driver mounts; a missing second crew member is only logged.
     */
    private static boolean mountCrew(ServerLevel level, AbstractVehicle vehicle) {
        if (!mountZombie(level, vehicle, true)) return false;
        if (!mountZombie(level, vehicle, false)) {
            ModUtils.log("[ZBL] 第二名僵尸未上车：seats={}", vehicle.seats.size());
        }
        return true;
    }

    /**
     * Creates one crew zombie one block above the vehicle and tags it. If it is a driver, it also
     * becomes the control operator and turret owner and starts the engine. A non-driver needs at
     * least two seats. Returns false without touching CREW if the zombie cannot be created or
     * added to the level.
     */
    private static boolean mountZombie(ServerLevel level, AbstractVehicle vehicle, boolean driver) {
        if (vehicle.seats.size() < 2 && !driver) return false;
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        if (zombie == null) return false;
        zombie.m_7678_(vehicle.m_20185_(), vehicle.m_20186_() + 1D, vehicle.m_20189_(), vehicle.m_146908_(), 0F);
        zombie.m_21557_(true);
        zombie.m_20331_(true);
        zombie.m_21530_();
        zombie.m_20049_(DRIVER_TAG);
        if (!level.m_7967_(zombie)) {
            return false;
        }
        zombie.m_7998_(vehicle, true);
        CREW.computeIfAbsent(vehicle.m_20148_(), id -> new ArrayList<>()).add(zombie);
        if (driver) {
            vehicle.controlUnit.setOperator(zombie);
            vehicle.getPartUnit(TURRET_ID).ifPresent(part -> part.setOwner(zombie));
            vehicle.toggleEngine(Boolean.TRUE);
        }
        return true;
    }

    /**
     * With no living crew a full crew is mounted; with exactly one, a second zombie is added.
     */
    private static void ensureCrew(ServerLevel level, AbstractVehicle vehicle) {
        int crew = countCrew(vehicle);
        if (crew == 0) mountCrew(level, vehicle);
        else if (crew == 1) mountZombie(level, vehicle, false);
    }

    private static int countCrew(AbstractVehicle vehicle) {
        List<Zombie> crew = CREW.get(vehicle.m_20148_());
        if (crew == null) return 0;
        // Dead zombies are removed from the stored list in place, so the count also cleans up
        // CREW.
        crew.removeIf(zombie -> !zombie.m_6084_());
        return crew.size();
    }

    /**
     * Crew member i takes seat min(i, seats-1), so with a single seat both zombies are placed at
     * seat 0. Seats without a partUnit are skipped.
     */
    private static void seatCrew(AbstractVehicle vehicle) {
        List<Zombie> crew = CREW.get(vehicle.m_20148_());
        if (crew == null || crew.isEmpty() || vehicle.seats.isEmpty()) return;
        for (int i = 0; i < crew.size(); i++) {
            Zombie zombie = crew.get(i);
            if (!zombie.m_6084_()) continue;
            AbstractVehicle.Seat seat = vehicle.seats.get(Math.min(i, vehicle.seats.size() - 1));
            if (seat.partUnit == null) continue;
            Vec3 pos = seat.partUnit.worldSeatPosition();
            zombie.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            zombie.m_146922_(vehicle.m_146908_() + seat.partUnit.getSeatRot());
            zombie.m_146926_(0F);
            zombie.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * The operator is cleared first so the vehicle never keeps a discarded driver. Tagged
     * passengers are also removed, in case any were not in CREW.
     */
    private static void discardCrew(AbstractVehicle vehicle) {
        vehicle.controlUnit.setOperator(null);
        List<Zombie> crew = CREW.remove(vehicle.m_20148_());
        if (crew != null) {
            for (Zombie zombie : crew) if (!zombie.m_213877_()) zombie.m_146870_();
        }
        discardTaggedPassengers(vehicle);
    }

    private static void discardTaggedPassengers(AbstractVehicle vehicle) {
        // Iterates a copy, since removing passengers may change the vehicle's own list.
        for (Entity passenger : new ArrayList<>(vehicle.m_20197_())) {
            if (passenger instanceof Zombie zombie && zombie.m_19880_().contains(DRIVER_TAG)) zombie.m_146870_();
        }
    }

    /**
     * Tries up to 16 random spots around one randomly chosen non-spectator player. Each spot must
     * pass m_46805_ and sit on the heightmap surface with suitable blocks below, at and above it.
     * A vehicle that cannot be added or crewed is removed and the next spot is tried. Returns true
     * for the first fully crewed vehicle.
     */
    private static boolean spawnOne(MinecraftServer server) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) if (!player.m_5833_()) players.add(player);
        if (players.isEmpty()) {
            ModUtils.log("[ZBL] 生成失败：没有可用的非旁观玩家");
            return false;
        }

        IVehicleDataManager manager = CommonAssetsManager.vehicleDataManager();
        Optional<BaseVehicleData> data = manager.getVehicleData(ZBL_ID);
        if (data.isEmpty()) {
            ModUtils.log("[ZBL] 生成失败：载具数据 {} 不在服务端数据管理器中，已加载载具数={}", ZBL_ID, manager.getVehicleData().size());
            return false;
        }

        RandomSource random = server.m_129783_().m_213780_();
        ServerPlayer player = players.get(random.m_188503_(players.size()));
        ServerLevel level = player.m_284548_();
        boolean constructed = false;
        boolean mountFailed = false;
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2D;
            // Spots lie in a ring 28 to 44 blocks from the player; a random value of 0.5 gives 36
            // blocks.
            double distance = 28D + random.m_188500_() * 16D;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            if (!level.m_46805_(new BlockPos(x, player.m_146904_(), z))) continue;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The heightmap value is clamped to at least m_141937_ of the level.
            BlockPos pos = new BlockPos(x, Math.max(level.m_141937_(), y), z);
            if (!level.m_8055_(pos.m_7495_()).m_280555_() || !level.m_8055_(pos).m_60795_()
                    || !level.m_8055_(pos.m_7494_()).m_60795_()) continue;
            Vec3 spawn = new Vec3(x + 0.5D, pos.m_123342_(), z + 0.5D);
            float yaw = random.m_188501_() * 360F;
            AbstractVehicle vehicle = data.get().construct(level, spawn, yaw, 0F);
            if (vehicle == null) continue;
            constructed = true;
            // The position is set again after construct and before the vehicle is added to the
            // level.
            vehicle.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
            vehicle.m_20049_(ZBL_TAG);
            if (!level.m_7967_(vehicle)) {
                vehicle.m_146870_();
                continue;
            }
            if (mountCrew(level, vehicle)) {
                ModUtils.log("ZBL 已生成：维度 {}，坐标 {} {} {}，乘员 {}", level.m_46472_().m_135782_(), x, pos.m_123342_(), z, countCrew(vehicle));
                return true;
            }
            mountFailed = true;
            vehicle.m_146870_();
        }
        // The two flags separate spots where construct never produced a vehicle from spots where
        // the vehicle was built but no crew could be mounted.
        ModUtils.log("[ZBL] 生成失败：构造={} 上车失败={}，玩家维度 {}", constructed, mountFailed, level.m_46472_().m_135782_());
        return false;
    }
}
