// Stand-in for Minecraft's ChunkStatus (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    /**
     * A single status here, while Minecraft has a chain of statuses leading to full.
     */
    public static final ChunkStatus f_62326_ = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
