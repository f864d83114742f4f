// Stand-in for Forge's AttachCapabilitiesEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event;

public class AttachCapabilitiesEvent<T> {
}
