// Stand-in for Minecraft's PoseStack (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public static class Pose {
    }
}
