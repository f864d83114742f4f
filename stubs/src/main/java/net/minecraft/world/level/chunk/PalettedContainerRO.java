// Stand-in for Minecraft's PalettedContainerRO (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.chunk;

/** The read-only view of a section's container, as the section hands it out. */
public interface PalettedContainerRO<T> {
}
