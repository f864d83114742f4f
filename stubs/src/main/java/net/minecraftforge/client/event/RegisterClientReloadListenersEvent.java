// Stand-in for Forge's RegisterClientReloadListenersEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.event;

public class RegisterClientReloadListenersEvent {
}
