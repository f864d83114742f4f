// Stand-in for Minecraft's HumanoidMobRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

public class HumanoidMobRenderer<T, U> {
}
