// Stand-in for Minecraft's ParticleOptions (host engine, not rebuilt): what kind of particle to show, with its settings.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
