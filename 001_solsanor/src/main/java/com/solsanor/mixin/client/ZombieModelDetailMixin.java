/*
 * Lets crowd-rendered zombies skip setupAnim by restoring stored poses, and records the pose when
 * the original animation runs. The HEAD hook tries CrowdSharedPoses, then ZombieCrowdRender,
 * cancelling on a hit; otherwise it opens an animation context and sets a per-model flag. The
 * RETURN hook acts only under that flag, adds gun posing and f_104207_ values, saves to both
 * caches, then closes the context.
 */
package com.solsanor.mixin.client;

import com.solsanor.client.compat.TaczClientCompat;
import com.solsanor.client.render.entity.render.ZombieCrowdRender;
import com.solsanor.client.render.zombie.CrowdSharedPoses;

import net.minecraft.client.model.AbstractZombieModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractZombieModel.class)
public abstract class ZombieModelDetailMixin {
    @Unique
    private boolean solsanor$ownsAnimationContext;

    @Inject(
            method =
                    "setupAnim(Lnet/minecraft/world/entity/monster/Monster;FFFFF)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void solsanor$restorePose(
            Monster entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float yaw,
            float headPitch,
            CallbackInfo ci
    ) {
        // Cleared first so a flag left from an earlier call cannot make the RETURN hook save a
        // pose this call never computed.
        solsanor$ownsAnimationContext = false;
        if (!(entity instanceof Zombie zombie)
                || !ZombieCrowdRender.vanillaModel(this, zombie)) {
            return;
        }
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        if (CrowdSharedPoses.restore(
                model, zombie, limbSwing, limbSwingAmount, yaw, headPitch
        )) {
            ci.cancel();
            return;
        }
        if (ZombieCrowdRender.restore(model, zombie)) {
            // After this restore the head angles come from this call's yaw and headPitch converted
            // from degrees to radians, so 90 gives about 1.571; f_102809_.m_104315_ then receives
            // f_102808_.
            model.f_102808_.f_104204_ = yaw * (float) (Math.PI / 180.0);
            model.f_102808_.f_104203_ = headPitch * (float) (Math.PI / 180.0);
            model.f_102809_.m_104315_(model.f_102808_);
            ci.cancel();
            return;
        }
        // Only this path sets the flag; both cancel paths leave it false, so the RETURN hook
        // ignores them.
        solsanor$ownsAnimationContext = true;
        ZombieCrowdRender.beginVanillaAnimation(zombie);
    }

    @Inject(
            method =
                    "setupAnim(Lnet/minecraft/world/entity/monster/Monster;FFFFF)V",
            at = @At("RETURN")
    )
    private void solsanor$finishPose(
            Monster entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float yaw,
            float headPitch,
            CallbackInfo ci
    ) {
        if (!solsanor$ownsAnimationContext
                || !(entity instanceof Zombie zombie)
                || !ZombieCrowdRender.vanillaModel(this, zombie)) {
            return;
        }
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        try {
            if (TaczClientCompat.holdsGun(zombie)) {
                boolean detailed = ZombieCrowdRender.detailedGun(zombie);
                if (detailed) {
                    // beginFinalGunPose runs only when detailedGun is true, before
                    // TaczClientCompat.pose receives that same value.
                    ZombieCrowdRender.beginFinalGunPose();
                }
                TaczClientCompat.pose(
                        model, zombie, limbSwingAmount, detailed
                );
            }
            model.f_102808_.f_104207_ = !zombie.m_6844_(EquipmentSlot.HEAD)
                    .m_150930_(Items.f_41855_);
            model.f_102809_.f_104207_ = model.f_102808_.f_104207_;
            // Saving last means both caches hold the pose with the gun posing and f_104207_ values
            // set just above.
            ZombieCrowdRender.save(model, zombie);
            CrowdSharedPoses.save(
                    model, zombie, limbSwing, limbSwingAmount
            );
        } finally {
            // The finally clears the flag and ends the context begun at HEAD even when posing or
            // saving throws.
            solsanor$ownsAnimationContext = false;
            ZombieCrowdRender.endVanillaAnimation();
        }
    }
}
