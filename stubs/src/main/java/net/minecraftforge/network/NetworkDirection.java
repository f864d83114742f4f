// Stand-in for Forge's NetworkDirection (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.network;

public enum NetworkDirection {
}
