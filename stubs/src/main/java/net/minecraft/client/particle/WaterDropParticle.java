// Stand-in for Minecraft's WaterDropParticle (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.particle;

public class WaterDropParticle {
}
