// Stand-in for Forge's MinecraftForge (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game-wide bus: world, entity, player, tick and server events. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
