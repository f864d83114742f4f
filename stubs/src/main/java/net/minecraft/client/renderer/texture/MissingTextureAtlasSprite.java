// Stand-in for Minecraft's MissingTextureAtlasSprite (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class MissingTextureAtlasSprite {
    private static final ResourceLocation MISSING = new ResourceLocation("minecraft", "missingno");

    public static ResourceLocation m_118071_() { return MISSING; }
}
