package com.solsanor.client.render.entity.render;

import com.solsanor.client.compat.TaczClientCompat;
import com.solsanor.utils.IMobSizeMutable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Decides whether a zombie's gun is drawn in full detail: always while the player uses an item or
 * aims, otherwise within 64 blocks times the zombie's scale.
 */
final class ZombieRenderDetail {
    private ZombieRenderDetail() {}

    static boolean fullGunDetail(LivingEntity entity) {
        float scale = entity instanceof IMobSizeMutable mobSize ? mobSize.solsanor$getCustomScale() : 1.0f;
        // Scales below 1 keep 64 blocks. Scale 2 gives 128 blocks, which is 16384 squared.
        double maxDistance = 64.0 * Math.max(1.0f, scale);
        double maxDistanceSquared = maxDistance * maxDistance;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Using an item or aiming above 0.01 forces full detail at any distance. A null player
        // skips that test.
        return (player != null && (player.m_6117_() || TaczClientCompat.aiming(player) > 0.01f))
                || Minecraft.m_91087_().m_91290_().m_114471_(entity) <= maxDistanceSquared;
    }
}
