// Stand-in for Minecraft's AbstractMinecart (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.vehicle;

public class AbstractMinecart {
}
