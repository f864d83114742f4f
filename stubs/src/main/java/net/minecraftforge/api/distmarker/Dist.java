// Stand-in for Forge's Dist (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.api.distmarker;

/** Which physical side this process is: a game client, or a dedicated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
