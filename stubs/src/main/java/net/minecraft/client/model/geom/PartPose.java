// Stand-in for Minecraft's PartPose (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model.geom;

public class PartPose {
}
