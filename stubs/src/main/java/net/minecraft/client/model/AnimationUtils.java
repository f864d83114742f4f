// Stand-in for Minecraft's AnimationUtils (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model;

public class AnimationUtils {
}
