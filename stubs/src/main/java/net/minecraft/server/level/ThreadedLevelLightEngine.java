// Stand-in for Minecraft's ThreadedLevelLightEngine (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** No light is computed; the last status reported for each section is kept. */
public class ThreadedLevelLightEngine extends LevelLightEngine {
    private final Map<SectionPos, Boolean> sectionEmpty = new ConcurrentHashMap<>();

    /**
     * This stub only stores the flag, while Minecraft's engine schedules a lighting task for the
     * section.
     */
    public void m_6191_(SectionPos pos, boolean empty) { sectionEmpty.put(pos, empty); }

}
