// Stand-in for Minecraft's Inventory (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
