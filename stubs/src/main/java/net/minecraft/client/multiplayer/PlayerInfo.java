// Stand-in for Minecraft's PlayerInfo (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public GameProfile m_105312_() { return profile; }

    public ResourceLocation m_105337_() { return Minecraft.m_91087_().m_91109_().m_240306_(profile); }
}
