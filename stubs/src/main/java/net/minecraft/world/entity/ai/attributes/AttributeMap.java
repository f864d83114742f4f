// Stand-in for Minecraft's AttributeMap (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeMap {
}
