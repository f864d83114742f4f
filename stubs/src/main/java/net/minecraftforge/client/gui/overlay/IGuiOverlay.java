// Stand-in for Forge's IGuiOverlay (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.gui.overlay;

public interface IGuiOverlay {
}
