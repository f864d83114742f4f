// Stand-in for Forge's Event (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.eventbus.api;

public class Event {
    public static class Result {
    }
}
