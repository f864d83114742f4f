/*
 * Puts a MixinExtras WrapOperation around the model draw inside LivingEntityRenderer.render, so
 * every living entity's draw first goes to ZombieGpuCrowd.enqueue. When enqueue returns true the
 * vanilla draw is skipped. When it returns false, the wrapped call runs unchanged with its
 * original arguments.
 */
package com.solsanor.mixin.client;

import com.solsanor.client.render.zombie.ZombieGpuCrowd;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The method and target descriptors must match the render and renderToBuffer signatures exactly;
 * otherwise the mixin finds no injection point.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class ZombieGpuCrowdMixin {
    /**
     * Wraps the posed model's draw in render. The handler gets the call's receiver and arguments,
     * then render's entity.
     */
    @WrapOperation(
            method =
                    "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V"
            )
    )
    private void solsanor$gpuCrowd(
            EntityModel<?> model,
            PoseStack pose,
            VertexConsumer buffer,
            int light,
            int overlay,
            float red,
            float green,
            float blue,
            float alpha,
            Operation<Void> original,
            LivingEntity entity
    ) {
        // A zombie the GPU crowd took is drawn with its batch, so the vanilla draw is skipped.
        if (!ZombieGpuCrowd.enqueue(
                entity, (LivingEntityRenderer<?, ?>) (Object) this, model, pose,
                light, overlay, red, green, blue, alpha
        )) {
            // buffer is not passed to enqueue, so only this fallback path uses the VertexConsumer
            // that render chose.
            original.call(model, pose, buffer, light, overlay, red, green, blue, alpha);
        }
    }
}
