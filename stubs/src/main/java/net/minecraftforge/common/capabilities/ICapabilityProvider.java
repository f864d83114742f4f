// Stand-in for Forge's ICapabilityProvider (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.capabilities;

public interface ICapabilityProvider {
}
