// Stand-in for Minecraft's ModelLayers (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171223_ = create("zombie", "main");
    public static final ModelLayerLocation f_171226_ = create("zombie", "inner_armor");
    public static final ModelLayerLocation f_171227_ = create("zombie", "outer_armor");

    private static ModelLayerLocation create(String model, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
    }
}
