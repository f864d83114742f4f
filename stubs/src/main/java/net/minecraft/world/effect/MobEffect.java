// Stand-in for Minecraft's MobEffect (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.effect;

public class MobEffect {
}
