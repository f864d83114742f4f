// Stand-in for Forge's CapabilityToken (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.capabilities;

public class CapabilityToken<T> {
}
