// Stand-in for Forge's RenderLevelStageEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.event;

public class RenderLevelStageEvent {
    public static class Stage {
    }
}
