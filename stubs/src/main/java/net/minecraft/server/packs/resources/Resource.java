// Stand-in for Minecraft's Resource (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
