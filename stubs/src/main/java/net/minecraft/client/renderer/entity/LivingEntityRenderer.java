// Stand-in for Minecraft's LivingEntityRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer {
}
