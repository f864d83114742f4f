// Stand-in for the Particle Rain mod's ParticleData (optional mod, plain stand-in): only the members this project calls.
package pigcart.particlerain.config;

public class ParticleData {
    public static class ParticleStyle {
    }
}
