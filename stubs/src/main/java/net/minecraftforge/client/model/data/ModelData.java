// Stand-in for Forge's ModelData (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.model.data;

/** Extra data a block model may read when it builds its quads; EMPTY carries none. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
