// Stand-in for Minecraft's ParticleType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core.particles;

public class ParticleType<T> {
}
