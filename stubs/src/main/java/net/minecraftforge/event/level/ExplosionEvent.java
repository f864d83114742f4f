// Stand-in for Forge's ExplosionEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.level;

public class ExplosionEvent {
    public static class Detonate {
    }
}
