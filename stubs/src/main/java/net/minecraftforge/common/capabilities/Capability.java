// Stand-in for Forge's Capability (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
