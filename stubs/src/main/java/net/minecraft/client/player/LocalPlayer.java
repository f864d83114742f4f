// Stand-in for Minecraft's LocalPlayer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        // Starts at the origin, not at the level's spawn as in Minecraft.
        super(level, BlockPos.f_121853_, 0.0F, profile);
    }

    @Override
    public boolean m_7578_() { return true; }
}
