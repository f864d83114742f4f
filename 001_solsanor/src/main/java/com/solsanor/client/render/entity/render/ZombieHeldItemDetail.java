package com.solsanor.client.render.entity.render;

import com.solsanor.client.compat.TaczClientCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Held-item helpers for zombies carrying TACZ guns. */
public final class ZombieHeldItemDetail {
    private ZombieHeldItemDetail() {}

    /**
     * For left-handed zombies holding a gun, draws only the left-hand item with a flipped transform;
     * returns true when the regular hand render is to be skipped.
     */
    public static boolean leftHand(EntityModel<?> model, LivingEntity entity, ItemStack stack,
            HumanoidArm side, PoseStack poseStack, MultiBufferSource bufferSource, int light) {
        // Returns false for anything other than a left-handed zombie holding a gun, so normal hand
        // rendering goes ahead.
        if (!(entity instanceof Zombie) || !(model instanceof ArmedModel armed)
                || entity.m_5737_() != HumanoidArm.LEFT || !TaczClientCompat.holdsGun(entity))
            return false;
        // Only the left hand's item is drawn; the other hand is skipped.
        if (side != HumanoidArm.LEFT || stack.m_41619_()) return true;

        // Popped in finally so a failing item render cannot leave the pose stack unbalanced.
        poseStack.m_85836_();
        try {
            armed.m_6002_(side, poseStack);
            // This is the same transform as the left-hand branch in ZombieItemInHandLayer, so
            // change both together. The offset is in blocks: 0.0625 = 1/16.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
            poseStack.m_85837_(-0.0625, 0.125, -0.625);
            Minecraft.m_91087_().m_91290_().m_234586_().m_269530_(
                    entity, stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, true,
                    poseStack, bufferSource, light);
        } finally {
            poseStack.m_85849_();
        }
        return true;
    }

    /** Draws a gun silhouette for distant zombies holding a gun; returns true when it did. */
    public static boolean distant(EntityModel<?> model, LivingEntity entity, PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource bufferSource, int light) {
        // Returns false when the silhouette is not drawn, so the caller falls back to normal
        // rendering.
        return entity instanceof Zombie && !ZombieCrowdRender.detailedGun(entity)
                && TaczClientCompat.holdsGun(entity)
                && TaczClientCompat.silhouette(model, entity, poseStack, bufferSource, light);
    }
}
