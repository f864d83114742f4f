// Stand-in for Forge's SleepingTimeCheckEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.player;

public class SleepingTimeCheckEvent {
}
