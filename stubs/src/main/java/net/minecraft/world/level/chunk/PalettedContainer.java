// Stand-in for Minecraft's PalettedContainer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.chunk;

/** A section's 4x4x4 biome cells: one value a cell, null where none was set. */
public class PalettedContainer<T> implements PalettedContainerRO<T> {
    /**
     * A plain array here, while Minecraft's container packs values through a palette.
     */
    private final Object[] values = new Object[64];

    /** Stores the value of the cell and hands back the one it replaced. */
    public synchronized T m_63127_(int x, int y, int z, T value) {
        T previous = get(x, y, z);
        values[y << 4 | z << 2 | x] = value;
        return previous;
    }

    @SuppressWarnings("unchecked")
    public synchronized T get(int x, int y, int z) { return (T) values[y << 4 | z << 2 | x]; }
}
