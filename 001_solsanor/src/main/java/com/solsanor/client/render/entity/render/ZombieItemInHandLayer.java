/*
 * Replaces the zombie item-in-hand layer. Left-handed zombies holding a gun draw only the
 * left-hand item in a flipped pose. Guns held by zombies outside full-detail range are drawn as a
 * silhouette when one can be drawn. The whole layer render runs inside a TACZ render scope, and
 * the previous scope state is restored afterwards.
 */
package com.solsanor.client.render.entity.render;

import com.solsanor.client.compat.TaczClientCompat;
import com.solsanor.client.compat.TaczRenderScope;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Zombie held-item layer with TACZ gun handling for left-handed and distant zombies. */
final class ZombieItemInHandLayer<T extends Zombie, M extends EndZombie<T>>
        extends ItemInHandLayer<T, M> {
    /**
     * Kept for the direct draw in the left-hand path; the same renderer is also passed to the
     * parent.
     */
    private final ItemInHandRenderer handRenderer;

    ZombieItemInHandLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer handRenderer) {
        super(parent, handRenderer);
        this.handRenderer = handRenderer;
    }

    @Override
    protected void m_117184_(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
            HumanoidArm side, PoseStack poseStack, MultiBufferSource bufferSource, int light) {
        // Only the entity's arm side and the gun check select this path; every other case uses the
        // parent's drawing.
        if (entity.m_5737_() == HumanoidArm.LEFT && TaczClientCompat.holdsGun(entity)) {
            // Only the left hand's item is drawn, flipped into the gun pose.
            if (side != HumanoidArm.LEFT || stack.m_41619_()) return;
            // Push and pop sit in try/finally so the pose stack stays balanced even if the item
            // draw throws.
            poseStack.m_85836_();
            try {
                this.m_117386_().m_6002_(side, poseStack);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
                poseStack.m_85837_(-0.0625, 0.125, -0.625);
                // Uses the right-hand display context with the left-hand flag set, matching
                // ZombieHeldItemDetail.leftHand.
                handRenderer.m_269530_(entity, stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                        true, poseStack, bufferSource, light);
            } finally {
                poseStack.m_85849_();
            }
            return;
        }
        super.m_117184_(entity, stack, displayContext, side, poseStack, bufferSource, light);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // enter returns the prior scope state and restore puts it back, so a nested layer render
        // keeps the outer state.
        boolean wasScoping = TaczRenderScope.enter();
        try {
            renderGun(poseStack, bufferSource, light, entity, limbSwing, limbSwingAmount,
                    partialTick, ageInTicks, netHeadYaw, headPitch);
        } finally {
            TaczRenderScope.restore(wasScoping);
        }
    }

    private void renderGun(PoseStack poseStack, MultiBufferSource bufferSource, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {

        ItemStack mainHandStack = entity.m_21205_();
        // Only the main-hand stack is checked. Distance is judged by ZombieRenderDetail rather
        // than ZombieCrowdRender.detailedGun, so the configured detail distance does not apply
        // here.
        if (TaczClientCompat.isGun(mainHandStack) && !ZombieRenderDetail.fullGunDetail(entity)) {
            // If no silhouette could be drawn, the regular layer render runs instead, so the held
            // items still appear.
            if (!TaczClientCompat.silhouette(this.m_117386_(), entity, poseStack,
                    bufferSource, light)) {
                super.m_6494_(poseStack, bufferSource, light, entity, limbSwing,
                        limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
            }
            return;
        }

        super.m_6494_(poseStack, bufferSource, light, entity, limbSwing, limbSwingAmount,
                partialTick, ageInTicks, netHeadYaw, headPitch);
    }
}
