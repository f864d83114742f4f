// Stand-in for Forge's LivingEntityUseItemEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent {
    public static class Tick {
    }
}
