// Stand-in for Minecraft's BlockRenderDispatcher (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Nothing fills the map in this stub, so every state gets the missing-texture model.
 */
public class BlockRenderDispatcher {
    private final Map<BlockState, BakedModel> models = new HashMap<>();
    private final BakedModel missing = new SimpleBakedModel(new TextureAtlasSprite(TextureAtlas.f_118259_, MissingTextureAtlasSprite.m_118071_()));


    public BakedModel m_110910_(BlockState state) { return models.getOrDefault(state, missing); }
}
