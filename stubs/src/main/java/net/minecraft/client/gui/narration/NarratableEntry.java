// Stand-in for Minecraft's NarratableEntry (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    /**
     * Does nothing here; Minecraft's is abstract.
     */
    default void updateNarration(NarrationElementOutput output) {}
}
