// Stand-in for Minecraft's LevelLightEngine (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.lighting;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/** No light is computed; the positions queued for a recheck are only kept. */
public class LevelLightEngine {
    private final Set<BlockPos> pendingChecks = ConcurrentHashMap.newKeySet();

    public void m_7174_(BlockPos pos) { pendingChecks.add(pos.m_7949_()); }

    public Set<BlockPos> pendingChecks() { return pendingChecks; }
}
