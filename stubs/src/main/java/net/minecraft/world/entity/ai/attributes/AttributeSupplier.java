// Stand-in for Minecraft's AttributeSupplier (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static class Builder<T> {
    }
}
