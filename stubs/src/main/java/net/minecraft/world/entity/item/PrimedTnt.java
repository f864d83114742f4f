// Stand-in for Minecraft's PrimedTnt (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.item;

public class PrimedTnt {
}
