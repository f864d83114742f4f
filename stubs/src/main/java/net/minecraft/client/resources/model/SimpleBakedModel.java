// Stand-in for Minecraft's SimpleBakedModel (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/** A model that holds its quads: those facing no side and those culled per side. */
public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculledFaces = new ArrayList<>();
    private final Map<Direction, List<BakedQuad>> culledFaces = new EnumMap<>(Direction.class);
    private final TextureAtlasSprite particleIcon;

    public SimpleBakedModel(TextureAtlasSprite particleIcon) { this.particleIcon = particleIcon; }


    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        // Nothing here can add quads, so both lists stay empty and every query returns no quads,
        // unlike Minecraft, whose builder fills them.
        return side == null ? unculledFaces : culledFaces.getOrDefault(side, List.of());
    }

    @Override
    public TextureAtlasSprite m_6160_() { return particleIcon; }
}
