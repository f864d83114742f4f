// Stand-in for Minecraft's InventoryMenu (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
