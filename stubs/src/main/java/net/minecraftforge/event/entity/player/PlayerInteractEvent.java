// Stand-in for Forge's PlayerInteractEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent {
    public static class EntityInteract {
    }
    public static class RightClickBlock {
    }
    public static class RightClickItem {
    }
}
