// Stand-in for the Particle Rain mod's ParticleData (optional mod, plain stand-in): only the members this project calls.
package pigcart.particlerain.config;

/** One weather particle kind's settings. */
public class ParticleData {
    public Boolean enabled = Boolean.TRUE;
    public boolean needsSkyAccess;

    /** How the particle is spawned. */
    public interface ParticleStyle {
    }
}
