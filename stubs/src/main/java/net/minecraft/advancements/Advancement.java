// Stand-in for Minecraft's Advancement (host engine, not rebuilt): only the members this project calls.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;

    public Advancement(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }
}
