/*
 * Runs at the start of every LivingEntity.pushEntities call. For zombies it lets
 * CrowdCollisionBudget.handle decide, and a true result cancels vanilla pushing for that call.
 */
package com.solsanor.mixin;

import com.solsanor.level.goal.CrowdCollisionBudget;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips vanilla entity pushing for zombies whose collision the crowd budget has handled.
 */
@Mixin(LivingEntity.class)
public abstract class CrowdCollisionMixin {

    @Inject(method = "pushEntities", at = @At("HEAD"), cancellable = true)
    private void solsanor$boundedCrowd(CallbackInfo ci) {
        // Casting through Object lets the instanceof check against Zombie compile; entities that
        // are not zombies never reach the budget.
        if ((Object) this instanceof Zombie zombie
                && CrowdCollisionBudget.handle(zombie)) {
            ci.cancel();
        }
    }
}
