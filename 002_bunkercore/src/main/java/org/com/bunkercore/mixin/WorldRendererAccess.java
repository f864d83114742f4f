/*
 * Exposes three private vertex buffers of LevelRenderer through Mixin accessors. The strings in
 * the annotations must match the renderer's field names, while the getter names themselves can be
 * anything.
 */
package org.com.bunkercore.mixin;

import com.mojang.blaze3d.vertex.VertexBuffer;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessors for LevelRenderer's sky, dark-sky and star vertex buffers, used by custom sky renderers.
 */
@Mixin(LevelRenderer.class)
public interface WorldRendererAccess {
    @Accessor("skyBuffer")
    VertexBuffer getLightSkyBuffer();

    @Accessor("darkBuffer")
    VertexBuffer getDarkSkyBuffer();

    @Accessor("starBuffer")
    VertexBuffer getStarsBuffer();
}
