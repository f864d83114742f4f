/*
 * Answers sky tint and Iris color-injection questions for a dimension. It asks SkyRendererManager
 * for the active renderers and uses only the first one returned.
 */
package org.com.bunkercore.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.com.bunkercore.event.ISkyShaderInstance;
import org.joml.Vector4f;

public class SkyColorResolver {

    public static Optional<ISkyShaderInstance> getActiveContext() {
        Minecraft mc = Minecraft.m_91087_();
        // With no client level there is no dimension to query, so the result is empty.
        if (mc.f_91073_ == null) return Optional.empty();
        return getActiveContext(mc.f_91073_.m_46472_(), SkyRendererManager.isIrisActive());
    }

    public static Optional<ISkyShaderInstance> getActiveContext(ResourceKey<Level> dim, boolean irisActive) {
        return SkyRendererManager.getActiveRenderers(dim, irisActive).stream()
                .findFirst()
                .map(SkyRendererManager.ActiveRenderer::context);
    }

    public static Optional<Vector4f> getSkyColor() {
        return getActiveContext().map(ISkyShaderInstance::getSkyTintColor);
    }

    /**
     * 是否注入 Iris 颜色
     */
    public static boolean shouldUseIrisColorInjection() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return false;
        return shouldUseIrisColorInjection(mc.f_91073_.m_46472_());
    }

    public static boolean shouldUseIrisColorInjection(ResourceKey<Level> dim) {
        // Always queries as if Iris were active, so renderers excluded from that list never enable
        // injection. If there are no renderers, the result is false.
        return SkyRendererManager.getActiveRenderers(dim, true).stream()
                .findFirst()
                .map(e -> e.renderer().shouldUseIrisColorInjection())
                .orElse(false);
    }
}
