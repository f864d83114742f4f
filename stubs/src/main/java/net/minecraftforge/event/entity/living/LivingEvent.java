// Stand-in for Forge's LivingEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.living;

public class LivingEvent {
    public static class LivingJumpEvent {
    }
    public static class LivingTickEvent {
    }
}
