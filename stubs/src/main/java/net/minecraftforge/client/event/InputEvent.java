// Stand-in for Forge's InputEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.client.event;

public class InputEvent {
    public static class Key {
    }
}
