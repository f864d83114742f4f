// Stand-in for Forge's PlayerXpEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.player;

public class PlayerXpEvent {
    public static class LevelChange {
    }
}
