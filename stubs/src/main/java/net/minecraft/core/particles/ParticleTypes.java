// Stand-in for Minecraft's ParticleTypes (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
