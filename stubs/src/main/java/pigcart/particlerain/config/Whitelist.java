// Stand-in for the Particle Rain mod's Whitelist (optional mod, plain stand-in): only the members this project calls.
package pigcart.particlerain.config;

public class Whitelist {
    /** The blocks a streak particle is allowed on. */
    public static class BlockList {
    }
}
