// Stand-in for Forge's PlayLevelSoundEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event;

public class PlayLevelSoundEvent {
    public static class AtPosition {
    }
}
