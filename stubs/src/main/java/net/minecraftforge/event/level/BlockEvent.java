// Stand-in for Forge's BlockEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.level;

public class BlockEvent {
    public static class BreakEvent {
    }
    public static class EntityPlaceEvent {
    }
}
