// Stand-in for Minecraft's SoundEvents (host engine, not rebuilt): only the members this project calls.
package net.minecraft.sounds;

public class SoundEvents {
}
