// Stand-in for Minecraft's ContainerEventHandler (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components.events;

public interface ContainerEventHandler {
}
