// Stand-in for Minecraft's LightTexture (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.renderer.texture.DynamicTexture;

public class LightTexture implements AutoCloseable {
    /**
     * Never refreshed here, unlike Minecraft's 16 by 16 lightmap.
     */
    private final DynamicTexture lightTexture = new DynamicTexture(new NativeImage(16, 16, false));

    /** The lightmap texture; the host hands it to the applied accessor mixin (mixins are not applied here). */
    public DynamicTexture lightTexture() { return lightTexture; }

    @Override
    public void close() { lightTexture.close(); }
}
