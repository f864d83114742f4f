// Stand-in for Minecraft's SpawnEggItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class SpawnEggItem {
}
