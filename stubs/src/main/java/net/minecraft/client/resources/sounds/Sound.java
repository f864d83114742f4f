// Stand-in for Minecraft's Sound (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.resources.sounds;

public interface Sound {
}
