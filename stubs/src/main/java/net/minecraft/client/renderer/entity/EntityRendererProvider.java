// Stand-in for Minecraft's EntityRendererProvider (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
    public static class Context {
    }
}
