/*
 * Keeps one PathBuildingBehavior per mob UUID in a shared concurrent map, so code holding only the
 * mob can find it again. Null arguments are ignored, entries stay until unregister is called, and
 * getOrCreatePathGoalFromZombie adds a new behavior through computeIfAbsent.
 */
package com.solsanor.level.goal;

import com.solsanor.level.goal.brains.PathBuildingBehavior;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Mob;

public class GoalTracker {
    public static final Map<UUID, PathBuildingBehavior> MAP = new ConcurrentHashMap<>();
    /**
     * Replaces any behavior already stored for the same UUID.
     */
    public static void registerBehavior(Mob zombie, PathBuildingBehavior behavior) {
        if (zombie == null || behavior == null) return;
        MAP.put(zombie.m_20148_(), behavior);
    }
    public static PathBuildingBehavior getPathGoalFromZombie(Mob zombie) {
        if (zombie == null) return null;
        return MAP.get(zombie.m_20148_());
    }
    public static PathBuildingBehavior getOrCreatePathGoalFromZombie(Mob zombie) {
        if (zombie == null) return null;
        return MAP.computeIfAbsent(zombie.m_20148_(), v -> new PathBuildingBehavior());
    }
    public static void unregister(Mob zombie) {
        if (zombie == null) return;
        MAP.remove(zombie.m_20148_());
    }
}
