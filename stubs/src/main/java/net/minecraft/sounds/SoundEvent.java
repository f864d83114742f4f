// Stand-in for Minecraft's SoundEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraft.sounds;

public class SoundEvent {
}
