/*
 * Makes canFreeze return false for every living entity that UndeadFreezeHelper.isUndead accepts,
 * skipping the original check; all other entities get the original result.
 */
package com.solsanor.mixin;

import com.solsanor.event.helper.UndeadFreezeHelper;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 亡灵免疫冻结（由 UndeadFreezeHelper 判定是否为亡灵）。
 */
@Mixin(LivingEntity.class)
public abstract class UndeadFreezeMixin {

    @Inject(method = "canFreeze()Z", at = @At("HEAD"), cancellable = true)
    private void solsanor$undeadCannotFreeze(CallbackInfoReturnable<Boolean> cir) {
        if (UndeadFreezeHelper.isUndead((LivingEntity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
