// Stand-in for Minecraft's Player (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.player;

public class Player {
}
