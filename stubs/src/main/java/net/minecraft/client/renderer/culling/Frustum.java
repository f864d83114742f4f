// Stand-in for Minecraft's Frustum (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.culling;

public interface Frustum {
}
