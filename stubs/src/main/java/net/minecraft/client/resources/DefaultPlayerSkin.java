// Stand-in for Minecraft's DefaultPlayerSkin (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
