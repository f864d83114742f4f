// Stand-in for Forge's OnDatapackSyncEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event;

public class OnDatapackSyncEvent {
}
