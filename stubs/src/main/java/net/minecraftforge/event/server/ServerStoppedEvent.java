// Stand-in for Forge's ServerStoppedEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.server;

public class ServerStoppedEvent {
}
