// Stand-in for Minecraft's GameEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static class Context {
    }
}
