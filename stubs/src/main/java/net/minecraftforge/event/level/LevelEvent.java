// Stand-in for Forge's LevelEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.level;

public class LevelEvent {
    public static class Load {
    }
    public static class Save {
    }
    public static class Unload {
    }
}
