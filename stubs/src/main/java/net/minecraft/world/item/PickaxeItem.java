// Stand-in for Minecraft's PickaxeItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class PickaxeItem {
}
