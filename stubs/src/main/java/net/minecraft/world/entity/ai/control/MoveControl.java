// Stand-in for Minecraft's MoveControl (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.control;

public class MoveControl {
    public enum Operation {
    }
}
