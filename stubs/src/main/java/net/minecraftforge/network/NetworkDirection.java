// Stand-in for Forge's NetworkDirection (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    PLAY_TO_SERVER(LogicalSide.SERVER), PLAY_TO_CLIENT(LogicalSide.CLIENT);

    private final LogicalSide receptionSide;

    NetworkDirection(LogicalSide receptionSide) { this.receptionSide = receptionSide; }

    /** The side that receives a packet going this way. */
    public LogicalSide getReceptionSide() { return receptionSide; }
}
