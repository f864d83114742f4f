// Stand-in for Forge's ForgeGui (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
