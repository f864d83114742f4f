// Stand-in for Minecraft's Attribute (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
