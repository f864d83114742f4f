// Stand-in for Forge's ForgeCapabilities (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.capabilities;

public class ForgeCapabilities {
}
