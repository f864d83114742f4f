// Stand-in for Forge's LogicalSide (host engine, not rebuilt): the side that handles a packet or tick.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
}
