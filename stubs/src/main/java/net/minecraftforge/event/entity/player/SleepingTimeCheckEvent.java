// Stand-in for Forge's SleepingTimeCheckEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** Posted when a player tries to sleep; a DENY result refuses the sleep (a result event, not cancelable). */
public class SleepingTimeCheckEvent extends PlayerEvent {
    public SleepingTimeCheckEvent(Player player) { super(player); }
}
