// Stand-in for Minecraft's AbortableIterationConsumer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util;

public class AbortableIterationConsumer {
    public static class Continuation {
    }
}
