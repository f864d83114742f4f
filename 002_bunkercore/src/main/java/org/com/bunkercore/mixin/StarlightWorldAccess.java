/*
 * Mixin accessor exposing the world field of Starlight's StarLightEngine;
 * StarlightCreateVirtualLightMixin uses it to check whether the engine serves a Create virtual
 * world.
 */
package org.com.bunkercore.mixin;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 暴露 Starlight 光照引擎持有的世界对象。
 */
@Pseudo
@Mixin(targets = "ca.spottedleaf.starlight.common.light.StarLightEngine", remap = false)
public interface StarlightWorldAccess {
    @Accessor("world")
    Level bunkercore$lightingWorld();
}
