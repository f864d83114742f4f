// Stand-in for Minecraft's EntityRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T> {
}
