// Stand-in for Minecraft's SkinManager (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    private final Map<GameProfile, Map<MinecraftProfileTexture.Type, MinecraftProfileTexture>> textures = new HashMap<>();
    private final Map<GameProfile, ResourceLocation> skins = new HashMap<>();


    public Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> m_118815_(GameProfile profile) {
        return textures.getOrDefault(profile, Map.of());
    }

    /**
     * Always Steve here, as nothing fills skins; Minecraft's fallback depends on the profile's
     * UUID.
     */
    public ResourceLocation m_240306_(GameProfile profile) {
        ResourceLocation skin = skins.get(profile);
        return skin != null ? skin : DefaultPlayerSkin.m_118626_();
    }
}
