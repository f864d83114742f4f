// Stand-in for Minecraft's HumanoidArm (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

}
