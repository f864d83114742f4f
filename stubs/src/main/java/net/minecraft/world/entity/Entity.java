// Stand-in for Minecraft's Entity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public class Entity {
    public enum MovementEmission {
    }
    public static class RemovalReason {
    }
}
