// Stand-in for Forge's NetworkEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
    }
}
