// Stand-in for Minecraft's BlockParticleOption (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
