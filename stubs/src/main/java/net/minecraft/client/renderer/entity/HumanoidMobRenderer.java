// Stand-in for Minecraft's HumanoidMobRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends LivingEntityRenderer<T, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
        // Only the held-item layer is added, whereas Minecraft also adds head and elytra layers.
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }
}
