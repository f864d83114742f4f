package com.solsanor.mixin;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.ShieldCombatHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps MeleeAttackGoal from running while vanilla movement is blocked, and skips its attack while the mob is defending with a shield. */
@Mixin(MeleeAttackGoal.class)
public abstract class MeleeAttackGoalMixin {

    /**
     * The mob that owns this goal, used by every hook below.
     */
    @Shadow @Final protected PathfinderMob f_25540_;

    /** Vanilla melee must not start while the arbiter blocks vanilla movement. */
    @Inject(method = "canUse", at = @At("HEAD"), cancellable = true)
    private void solsanor$blockDuringMining(CallbackInfoReturnable<Boolean> cir) {
        // Without a mob, the vanilla result stands.
        if (this.f_25540_ == null) return;
        if (ActionArbiter.blocksVanillaMovement(this.f_25540_)) {
            // Setting the result at HEAD skips the vanilla check entirely.
            cir.setReturnValue(false);
        }
    }

    /** Vanilla melee must not continue while the arbiter blocks vanilla movement. */
    @Inject(method = "canContinueToUse", at = @At("HEAD"), cancellable = true)
    private void solsanor$stopDuringMining(CallbackInfoReturnable<Boolean> cir) {
        // Checking here as well ends a goal that was already running when the block began, not
        // only new starts.
        if (this.f_25540_ == null) return;
        if (ActionArbiter.blocksVanillaMovement(this.f_25540_)) {
            cir.setReturnValue(false);
        }
    }

    /** Skips the melee attack while the mob is defending with its shield. */
    @Inject(method = "checkAndPerformAttack", at = @At("HEAD"), cancellable = true)
    private void solsanor$shieldAttackWindow(LivingEntity target, double distance, CallbackInfo ci) {
        // The attack is skipped for this tick only, not queued; it can happen on the first tick
        // isDefending returns false.
        if (ShieldCombatHelper.isDefending(this.f_25540_)) {
            ci.cancel();
        }
    }
}
