// Stand-in for Minecraft's InventoryScreen (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
