// Stand-in for Minecraft's EntityRendererProvider (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

import java.util.function.Function;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built from: the dispatcher, helpers and the baked model layers the host supplies. */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemInHandRenderer itemInHandRenderer;
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ModelManager modelManager;
        private final Function<ModelLayerLocation, ModelPart> modelSet;

        /**
         * Takes a function for the model layers instead of Minecraft's EntityModelSet, and no item
         * renderer, resource manager or font.
         */
        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemInHandRenderer itemInHandRenderer,
                       BlockRenderDispatcher blockRenderDispatcher, ModelManager modelManager,
                       Function<ModelLayerLocation, ModelPart> modelSet) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemInHandRenderer = itemInHandRenderer;
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.modelManager = modelManager;
            this.modelSet = modelSet;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

        public ItemInHandRenderer m_234598_() { return itemInHandRenderer; }

        public BlockRenderDispatcher m_234597_() { return blockRenderDispatcher; }

        public ModelManager m_266367_() { return modelManager; }

        public ModelPart m_174023_(ModelLayerLocation layer) {
            ModelPart part = modelSet.apply(layer);
            if (part == null) throw new IllegalArgumentException("No model for layer " + layer);
            return part;
        }
    }
}
