// Stand-in for Minecraft's SoundType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * Holds no sound events here and has no step or fall sound, unlike Minecraft's sound types.
     */
    public static final SoundType f_56745_ = new SoundType(1.0F, 1.0F, null, null, null);
    /** The sound type of blocks that name no other. */
    public static final SoundType DEFAULT = new SoundType(1.0F, 1.0F, null, null, null);

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent placeSound, SoundEvent hitSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    public float m_56773_() { return volume; }
    public float m_56774_() { return pitch; }
    public SoundEvent m_56775_() { return breakSound; }
    public SoundEvent m_56777_() { return placeSound; }
    public SoundEvent m_56778_() { return hitSound; }
}
