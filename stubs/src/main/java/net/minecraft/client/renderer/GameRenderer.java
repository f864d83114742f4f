// Stand-in for Minecraft's GameRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;

public class GameRenderer {
    /** The core shaders, keyed by the name of the getter that returns them; the host loads and puts them here. */
    private static final Map<String, ShaderInstance> SHADERS = new HashMap<>();
    private final Camera mainCamera = new Camera();
    private LightTexture lightTexture = new LightTexture();


    public static ShaderInstance m_172808_() { return SHADERS.get("m_172808_"); }

    public static ShaderInstance m_172811_() { return SHADERS.get("m_172811_"); }

    public static ShaderInstance m_172817_() { return SHADERS.get("m_172817_"); }

    public static ShaderInstance m_172820_() { return SHADERS.get("m_172820_"); }

    /** One frame of the world; nothing is drawn. */
    public void renderLevel(float partialTick, long finishTimeNano, PoseStack pose) {}

    public Camera m_109153_() { return mainCamera; }

    public LightTexture m_109154_() { return lightTexture; }

    /** The host puts in the light texture with the mixins' accessors applied (mixins are not applied here). */
    public void setLightTexture(LightTexture lightTexture) { this.lightTexture = lightTexture; }
}
