// Stand-in for Minecraft's HumanoidArmorLayer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity.layers;

public class HumanoidArmorLayer<T> {
}
