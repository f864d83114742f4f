// Stand-in for Minecraft's SimpleSoundInstance (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
