// Stand-in for Minecraft's SoundManager (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    /** No audio here: the sound is recorded so the host can see what was played. */
    public void m_120367_(SoundInstance sound) { played.add(sound); }

}
