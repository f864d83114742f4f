// Stand-in for Minecraft's Pose (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, CROUCHING, DYING
}
