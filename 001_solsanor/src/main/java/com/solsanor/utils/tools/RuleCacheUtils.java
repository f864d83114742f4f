/*
 * All counts sit in the single cache instance. performCount adds one per call under the level's
 * dimension key, starting at 1 the first time that key appears.
 */
package com.solsanor.utils.tools;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Counts the level ticks each dimension has run rule checks for.
 */
public class RuleCacheUtils {
    public static final RuleCacheUtils cache = new RuleCacheUtils();

    private final Map<ResourceKey<Level>, Long> counts = new HashMap<>();

    public void performCount(Level level) {
        counts.merge(level.m_46472_(), 1L, Long::sum);
    }
}
