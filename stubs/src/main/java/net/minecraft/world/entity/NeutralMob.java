// Stand-in for Minecraft's NeutralMob (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public interface NeutralMob {
}
