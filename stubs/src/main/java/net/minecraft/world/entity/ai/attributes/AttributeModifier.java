// Stand-in for Minecraft's AttributeModifier (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public enum Operation {
    }
}
