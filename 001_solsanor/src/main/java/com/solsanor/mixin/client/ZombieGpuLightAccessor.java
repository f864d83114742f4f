/*
 * Mixin interface whose static accessor returns the shaderLightDirections array from RenderSystem.
 */
package com.solsanor.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes RenderSystem's shader light directions.
 */
@Mixin(RenderSystem.class)
public interface ZombieGpuLightAccessor {
    @Accessor("shaderLightDirections")
    static Vector3f[] solsanor$lightDirections() {
        // Mixin replaces this body; reaching the throw means the accessor was not applied.
        throw new AssertionError();
    }
}
