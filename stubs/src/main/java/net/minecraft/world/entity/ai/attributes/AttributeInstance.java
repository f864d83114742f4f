// Stand-in for Minecraft's AttributeInstance (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
