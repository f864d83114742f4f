// Stand-in for Minecraft's Boat (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.vehicle;

public class Boat {
}
