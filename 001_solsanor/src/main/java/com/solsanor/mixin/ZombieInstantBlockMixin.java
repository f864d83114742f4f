/*
 * Makes isBlocking report true for a Zombie that, according to m_6117_ and m_7655_, is using its
 * off hand with an item matching Items.f_42740_ through m_150930_, even when the original check
 * said false.
 */
package com.solsanor.mixin;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class ZombieInstantBlockMixin {

    @Inject(method = "isBlocking", at = @At("RETURN"), cancellable = true)
    private void solsanor$instantBlock(CallbackInfoReturnable<Boolean> cir) {
        // A true result from the original method is never changed.
        if (cir.getReturnValueZ()) {
            return;
        }
        if ((Object) this instanceof Zombie zombie) {
            if (zombie.m_6117_() && zombie.m_7655_() == InteractionHand.OFF_HAND) {
                if (!zombie.m_21211_().m_150930_(Items.f_42740_)) return;
                cir.setReturnValue(true);
            }
        }
    }

}
