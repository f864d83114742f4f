// Stand-in for Minecraft's Direction (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core;

public enum Direction {
    ;
    public static class Axis {
    }
    public static class Plane {
    }
}
