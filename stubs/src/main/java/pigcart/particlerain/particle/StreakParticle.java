// Stand-in for the Particle Rain mod's StreakParticle (optional mod, plain stand-in): only the members this project calls.
package pigcart.particlerain.particle;

/** A streak of water running down a block side. */
public class StreakParticle {
}
