// Stand-in for Forge's PacketDistributor (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.network;

public class PacketDistributor {
}
