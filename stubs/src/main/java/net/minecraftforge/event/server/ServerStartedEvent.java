// Stand-in for Forge's ServerStartedEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.server;

public class ServerStartedEvent {
}
