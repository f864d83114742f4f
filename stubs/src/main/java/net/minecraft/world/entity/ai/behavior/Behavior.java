// Stand-in for Minecraft's Behavior (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.behavior;

public class Behavior<T> {
    public enum Status {
    }
}
