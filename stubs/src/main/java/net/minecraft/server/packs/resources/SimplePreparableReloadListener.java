// Stand-in for Minecraft's SimplePreparableReloadListener (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.packs.resources;

public class SimplePreparableReloadListener<T> {
}
