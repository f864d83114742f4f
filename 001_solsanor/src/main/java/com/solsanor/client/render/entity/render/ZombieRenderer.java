/*
 * Renders zombies with the End zombie models and applies each zombie's custom scale around the
 * parent render. The value stored in f_114477_ is scaled the same way.
 */
package com.solsanor.client.render.entity.render;

import com.solsanor.utils.IMobSizeMutable;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.monster.Zombie;

import org.jetbrains.annotations.NotNull;

public class ZombieRenderer extends EndAbstractZombieRenderer<Zombie, EndZombie<Zombie>> {

    public ZombieRenderer(EntityRendererProvider.Context context) {
        this(context, ModelLayers.f_171223_, ModelLayers.f_171226_, ModelLayers.f_171227_);
    }

    public ZombieRenderer(EntityRendererProvider.Context context, ModelLayerLocation zombieLayer, ModelLayerLocation innerArmor, ModelLayerLocation outerArmor) {
        super(context, new EndZombie<>(context.m_174023_(zombieLayer)), new EndZombie<>(context.m_174023_(innerArmor)), new EndZombie<>(context.m_174023_(outerArmor)));
    }

    @Override
    public void m_7392_(@NotNull Zombie zombie, float yaw, float partialTicks, @NotNull PoseStack poseStack, @NotNull MultiBufferSource multiBufferSource, int light) {
        float scale = zombie instanceof IMobSizeMutable sizeMutable ? sizeMutable.solsanor$getCustomScale() : 1.0f;
        // The negated comparison also catches NaN, so NaN, zero, negative and infinite scales all
        // become 1.
        if (!(scale > 0f) || !Float.isFinite(scale)) scale = 1f;
        // Recomputed every frame as the value read from the entity type times 0.75 times the
        // scale; at scale 2 the factor is 1.5.
        this.f_114477_ = zombie.m_6095_().m_20680_().f_20377_ * 0.75F * scale;

        poseStack.m_85836_();
        try {
            // Uniform scaling happens inside the pushed pose, so it covers the whole parent render
            // and is popped even if that render throws; a scale of 1 skips the multiply.
            if (scale != 1f) poseStack.m_85841_(scale, scale, scale);
            super.m_7392_(zombie, yaw, partialTicks, poseStack, multiBufferSource, light);
        } finally {
            poseStack.m_85849_();
        }
    }
}
