// Stand-in for Minecraft's EntityRenderDispatcher (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final Map<Class<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    public Camera f_114358_;

    public EntityRenderDispatcher(Camera camera) { this.f_114358_ = camera; }

    /** The host registers the renderer made for an entity class. */
    public void register(Class<? extends Entity> entityClass, EntityRenderer<?> renderer) { renderers.put(entityClass, renderer); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            EntityRenderer<?> r = renderers.get(c);
            if (r != null) return (EntityRenderer<? super T>) r;
        }
        return null;
    }

    public double m_114471_(Entity entity) {
        return entity.m_20182_().m_82557_(f_114358_.m_90583_());
    }

    /** Whether the entity's renderer wants it drawn in this view. */
    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        return renderer != null && renderer.m_5523_(entity, frustum, camX, camY, camZ);
    }

    /**
     * Draws nothing, whereas Minecraft's renders the shadow under the entity.
     */
    private static void renderShadow(PoseStack pose, MultiBufferSource buffers, Entity entity, float strength,
                                     float partialTick, LevelReader level, float radius) {}

    public ItemInHandRenderer m_234586_() { return itemInHandRenderer; }
}
