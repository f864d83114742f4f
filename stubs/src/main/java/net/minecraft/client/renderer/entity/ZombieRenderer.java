// Stand-in for Minecraft's ZombieRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

public class ZombieRenderer {
}
