// Stand-in for the TACZ mod's SoundManager (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SoundManager {
    public static final String SHOOT_3P_SOUND = "shoot_3p";

    /** Plays a gun sound to nearby players (audio: nothing to do here). */
    public static void sendSoundToNearby(LivingEntity source, int distance, ResourceLocation gunId, ResourceLocation displayId, String soundName, float volume, float pitch) { }
}
