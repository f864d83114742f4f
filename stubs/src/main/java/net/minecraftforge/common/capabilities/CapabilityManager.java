// Stand-in for Forge's CapabilityManager (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.capabilities;

public class CapabilityManager {
}
