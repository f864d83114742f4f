// Stand-in for Minecraft's ParticleType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core.particles;

/** A kind of particle; registered in the particle type registry. */
public class ParticleType<T extends ParticleOptions> {
    public ParticleType() {}
}
