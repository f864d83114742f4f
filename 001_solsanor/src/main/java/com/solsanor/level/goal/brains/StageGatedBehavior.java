/*
 * Wraps another brain behavior and passes its calls through only while config switches allow it.
 * The switches are chosen by the delegate's simple class name. Both the start attempt and every
 * tick re-read ConfigData and ask MountedMovement whether the behavior may run. If the gate closes
 * while the delegate is running, the delegate is stopped instead of ticked. Status, stop and debug
 * name are forwarded unchanged.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.MountedMovement;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;

/**
 * Stage/config gate around wrapped behaviors: the delegate only starts and ticks
 * while its config stage is enabled and mounted movement permits it; otherwise it is stopped.
 */
public final class StageGatedBehavior implements BehaviorControl<Mob> {
    private final BehaviorControl<? super Mob> delegate;
    private final String name;

    public StageGatedBehavior(BehaviorControl<? super Mob> delegate) {
        this.delegate = delegate;
        // The class name captured here drives the switch in enabled(). A delegate whose simple
        // name matches no case falls through to the global gate only.
        this.name = delegate.getClass().getSimpleName();
    }

    public static boolean stage(String day, String mode) {
        // The global "enable" and "goal_enable" switches must always be on. A null day skips the
        // feature-specific day and mode checks.
        return ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("goal_enable")
                && (day == null || (ConfigData.isDayEnable(day) && ConfigData.isModeEnable(mode)));
    }

    private boolean enabled() {
        return switch (name) {
            // Both switches must be on for this case, the sword stage and the jump-attack stage.
            case "JumpAttackBehavior" -> stage("sword", "sword_enable") && stage("jump_attack", "jump_attack_enable");
            case "UltimateDispenserAttackBehavior" -> stage("dispenser", "dispenser_enable");
            // Either weapon stage is enough to allow ranged attacks.
            case "RangedAttackBehavior" -> stage("bow", "bow_enable") || stage("trident", "trident_enable");
            case "UseShieldBehavior" -> stage("shield", "shield_enable");
            case "PlaceUseTntBehavior" -> stage("place_tnt", "place_tnt_enable");
            case "TNTBombBehavior" -> stage("spawn_tnt_zombie", "spawn_tnt_zombie");
            case "TaczGunAttackBehavior" -> stage("spawn_tacz", "spawn_tacz_enable");
            case "UsePearlsBehavior" -> stage("pearls", "pearls_enable");
            case "JumpBehavior" -> stage("jump", "jump_enable");
            case "PathBuildingBehavior", "BuildFollowBehavior" -> stage("place_block", "place_block_enable");
            case "FollowBehavior" -> stage("follow", "follow_enable");
            case "BreakBlockBehavior" -> stage("break_block", "break_block_enable");
            case "PotionThrowBehavior" -> stage("potions", "use_potions_enable");
            case "EatGoldenAppleBehavior" -> stage("golden_apple", "golden_apple_enable");
            case "BarkerVehicleBehavior" -> stage("barker_vehicle", "barker_vehicle_enable");
            case "FlyRidingBehavior" -> stage("fly", "fly_enable");
            case "EquipFromChestBehavior" -> stage("equip", "equip_enable")
                    && stage("picked_target_container", "picked_target_container");
            case "FollowBreakBlockBehavior" -> stage("equip", "equip_enable")
                    && stage("break_target_block", "break_target_block");
            case "UseFishingBehavior" -> stage("fishing", "fishing_enable");
            case "ClimbBehavior" -> stage("entity_climb", "entity_climb");
            // This case passes the global gate and also needs the separate "target_enable" mode.
            case "NearestAttackTargetBehavior" -> stage(null, null) && ConfigData.isModeEnable("target_enable");
            default -> stage(null, null);
        };
    }

    public BehaviorControl<? super Mob> delegate() { return delegate; }

    public static BehaviorControl<?> unwrap(BehaviorControl<?> behavior) {
        // Strips at most one layer of wrapping. Anything that is not this wrapper is returned as
        // it is.
        if (behavior instanceof StageGatedBehavior w) return w.delegate;
        return behavior;
    }

    @Override
    public Behavior.Status m_22536_() { return delegate.m_22536_(); }

    @Override
    public boolean m_22554_(ServerLevel level, Mob entity, long time) {
        // The checks short-circuit, so the delegate's own start logic runs only after config and
        // mounting both allow it.
        return enabled() && MountedMovement.permitsBehavior(entity, name) && delegate.m_22554_(level, entity, time);
    }

    @Override
    public void m_22558_(ServerLevel level, Mob entity, long time) {
        // Config can change while the delegate runs. In that case the delegate is stopped rather
        // than ticked, so it does not keep acting once its stage is disabled.
        if (!enabled() || !MountedMovement.permitsBehavior(entity, name)) {
            delegate.m_22562_(level, entity, time);
            return;
        }
        delegate.m_22558_(level, entity, time);
    }

    @Override
    public void m_22562_(ServerLevel level, Mob entity, long time) { delegate.m_22562_(level, entity, time); }

    @Override
    public String m_22566_() { return "StageGate[" + delegate.m_22566_() + "]"; }

    @Override
    public String toString() { return m_22566_(); }
}
