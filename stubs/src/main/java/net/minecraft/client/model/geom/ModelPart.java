// Stand-in for Minecraft's ModelPart (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model.geom;

public class ModelPart {
    public static class Cube {
    }
}
