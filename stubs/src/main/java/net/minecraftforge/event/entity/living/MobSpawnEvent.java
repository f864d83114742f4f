// Stand-in for Forge's MobSpawnEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.living;

public class MobSpawnEvent {
    public static class FinalizeSpawn {
    }
    public static class PositionCheck {
    }
}
