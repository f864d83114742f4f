// Stand-in for Minecraft's SoundInstance (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent getSoundEvent();

    float getVolume();

    float getPitch();
}
