// Stand-in for Forge's ClientPlayerNetworkEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingOut {
    }
}
