// Stand-in for Minecraft's HuskRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

public class HuskRenderer extends ZombieRenderer {
    private static final ResourceLocation HUSK_LOCATION = new ResourceLocation("textures/entity/zombie/husk.png");

    public HuskRenderer(EntityRendererProvider.Context context) {
        // Uses the zombie model layer, whereas Minecraft bakes the husk's own layers.
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Zombie entity) { return HUSK_LOCATION; }
}
