/*
 * Renders zombie-type entities with an EndZombie-family model and the vanilla zombie texture. It
 * replaces the inherited hand-item layer with ZombieItemInHandLayer and adds an armour layer built
 * from the inner and outer models.
 */
package com.solsanor.client.render.entity.render;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

import org.jetbrains.annotations.NotNull;

public class EndAbstractZombieRenderer<T extends Zombie, M extends EndZombie<T>> extends HumanoidMobRenderer<T, M> {
    private static final ResourceLocation ZOMBIE_LOCATION = new ResourceLocation("textures/entity/zombie/zombie.png");

    protected EndAbstractZombieRenderer(EntityRendererProvider.Context pContext, M pModel, M pInnerModel, M pOuterModel) {
        // 0.5F is the shadow radius passed to HumanoidMobRenderer.
        super(pContext, pModel, 0.5F);
        // Removes each ItemInHandLayer the superclass added before adding ZombieItemInHandLayer,
        // so held items are not drawn by two layers.
        f_115291_.removeIf(layer -> layer instanceof ItemInHandLayer<?, ?>);
        this.m_115326_(new ZombieItemInHandLayer<>(this, pContext.m_234598_()));
        // The inner and outer models passed in are the ones the armour layer draws with.
        this.m_115326_(new HumanoidArmorLayer<>(this, pInnerModel, pOuterModel, pContext.m_266367_()));
    }

    @Override
    protected boolean m_5936_(@NotNull T pEntity) {
        // The inherited result is widened: it is also true whenever the entity's m_34329_ check
        // holds.
        return super.m_5936_(pEntity) || pEntity.m_34329_();
    }

    @Override
    public boolean m_5523_(@NotNull T pLivingEntity, @NotNull Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        return super.m_5523_(pLivingEntity, pCamera, pCamX, pCamY, pCamZ);
    }

    @Override
    public @NotNull ResourceLocation m_5478_(@NotNull T t) {
        // Every entity drawn by this renderer gets the vanilla zombie texture, whatever its
        // concrete type.
        return ZOMBIE_LOCATION;
    }
}
