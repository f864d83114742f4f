// Stand-in for Minecraft's ModelLayers (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171223_ = create("f_171223_");
    public static final ModelLayerLocation f_171226_ = create("f_171226_");
    public static final ModelLayerLocation f_171227_ = create("f_171227_");

    private static ModelLayerLocation create(String fieldName) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", fieldName), "main");
    }
}
