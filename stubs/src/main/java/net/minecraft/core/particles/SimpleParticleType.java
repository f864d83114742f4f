// Stand-in for Minecraft's SimpleParticleType (host engine, not rebuilt): a particle kind without settings.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType() {}

    @Override public SimpleParticleType getType() { return this; }
}
