// Stand-in for Minecraft's ItemModelShaper (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.world.item.Item;

public class ItemModelShaper {
    private final Map<Item, BakedModel> models = new HashMap<>();
    private final BakedModel missing = new SimpleBakedModel(new TextureAtlasSprite(TextureAtlas.f_118259_, MissingTextureAtlasSprite.m_118071_()));

    /**
     * Puts the model straight into the map, whereas Minecraft registers a model location and
     * resolves it through the model manager.
     */
    public void register(Item item, BakedModel model) { models.put(item, model); }

    public BakedModel m_109394_(Item item) { return models.getOrDefault(item, missing); }
}
