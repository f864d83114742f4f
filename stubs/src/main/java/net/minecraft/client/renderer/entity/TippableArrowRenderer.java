// Stand-in for Minecraft's TippableArrowRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.Arrow;

public class TippableArrowRenderer extends EntityRenderer<Arrow> {
    private static final ResourceLocation ARROW_LOCATION = new ResourceLocation("textures/entity/projectiles/arrow.png");

    public TippableArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Always the plain texture, unlike Minecraft's for tipped arrows.
     */
    @Override
    public ResourceLocation m_5478_(Arrow entity) { return ARROW_LOCATION; }
}
