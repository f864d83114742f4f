// Stand-in for Minecraft's HumanoidModel (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model;

public class HumanoidModel<T> {
    public static class ArmPose {
    }
}
