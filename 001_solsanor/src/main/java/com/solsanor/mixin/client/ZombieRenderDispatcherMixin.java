/*
 * Adds two zombie budgets to entity rendering: an extra frustum test in shouldRender for zombies
 * beyond a set range, and a per-entity veto on shadow drawing from ZombieCrowdRender.allowShadow.
 */
package com.solsanor.mixin.client;

import com.solsanor.client.render.entity.render.ZombieCrowdRender;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.LevelReader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderDispatcher.class)
public abstract class ZombieRenderDispatcherMixin {
    @Inject(
            method = "shouldRender",
            at = @At("RETURN"),
            cancellable = true
    )
    private void solsanor$cullZombie(
            Entity entity,
            Frustum frustum,
            double x,
            double y,
            double z,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The extra test only ever turns true into false, and is skipped when vanilla already said
        // false, for non-zombies, when f_19811_ is set, when crowd rendering is off, or when
        // m_20275_ of the passed x, y, z is under 576.
        if (!cir.getReturnValue()
                || !(entity instanceof Zombie)
                || entity.f_19811_
                || !ZombieCrowdRender.enabled()
                || entity.m_20275_(x, y, z) < 576D) {
            return;
        }
        EntityRenderer<?> renderer = ((EntityRenderDispatcher) (Object) this)
                .m_114382_(entity);
        String renderer_class = renderer.getClass().getName();
        // Renderers from any other package keep the vanilla result untouched.
        if (!renderer_class.startsWith("net.minecraft.")
                && !renderer_class.startsWith("com.solsanor.")) {
            return;
        }
        // The value passed to m_82400_ is m_20206_ times the crowd scale, floored at 4: 1.95 times
        // scale 1 gives 4, while 1.95 times scale 3 gives 5.85.
        double box = Math.max(4D,
                entity.m_20206_() * ZombieCrowdRender.scale(entity));
        if (!frustum.m_113029_(entity.m_6921_().m_82400_(box))) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "renderShadow", at = @At("HEAD"), cancellable = true)
    private static void solsanor$shadowBudget(
            PoseStack pose,
            MultiBufferSource buffers,
            Entity entity,
            float strength,
            float partial,
            LevelReader level,
            float radius,
            CallbackInfo ci
    ) {
        if (!ZombieCrowdRender.allowShadow(entity)) {
            // Cancelling at HEAD skips the whole shadow for this entity.
            ci.cancel();
        }
    }
}
