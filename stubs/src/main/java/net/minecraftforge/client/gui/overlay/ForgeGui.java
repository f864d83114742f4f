// Stand-in for Forge's ForgeGui (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.gui.overlay;

/** The in-game HUD handed to overlays; drawing is a no-op here. */
public class ForgeGui {
}
