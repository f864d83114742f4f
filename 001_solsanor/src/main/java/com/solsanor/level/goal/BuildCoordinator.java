/*
 * Hands out building leadership per level so that only one mob leads within an area at a time.
 * Each leadership records a target block and the game time of its last refresh, and lapses after
 * more than 100 ticks without one. Calling tryBecomeLeader repeatedly acts as the heartbeat. Two
 * targets conflict when they are within 6 blocks horizontally and 4 vertically. All access goes
 * through synchronized static methods.
 */
package com.solsanor.level.goal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * 协同建筑协调器：确保每个区域只有一个领导者来指挥建筑。
 */
public final class BuildCoordinator {
    private static final long LEADER_TIMEOUT = 100L; // 5秒无心跳认为领导者失效

    private record Leadership(BlockPos target, long refreshedAt) {
        boolean isExpired(long now) {
            // A refresh time later than now, such as after the game time jumps backwards, also
            // counts as expired.
            return now < refreshedAt || now - refreshedAt > LEADER_TIMEOUT;
        }

        boolean overlaps(BlockPos otherTarget) {
            // The long casts keep the squared difference from overflowing on far-apart
            // coordinates; 36 is 6 squared.
            long dx = (long) target.m_123341_() - otherTarget.m_123341_();
            long dz = (long) target.m_123343_() - otherTarget.m_123343_();
            return dx * dx + dz * dz <= 36L && Math.abs(target.m_123342_() - otherTarget.m_123342_()) <= 4;
        }
    }

    private static final Map<Level, Map<UUID, Leadership>> LEADERS = new WeakHashMap<>();

    private BuildCoordinator() {
    }

    /**
     * Purges expired leaders in the level, then refuses if any other mob's live leadership
     * overlaps the target. Otherwise it records or refreshes this mob's leadership; a mob that
     * already leads may switch to any target.
     */
    public static synchronized boolean tryBecomeLeader(Mob mob, BlockPos targetPos, long gameTime) {
        Map<UUID, Leadership> levelLeaders = LEADERS.computeIfAbsent(mob.m_9236_(), level -> new HashMap<>());
        levelLeaders.values().removeIf(leadership -> leadership.isExpired(gameTime));
        for (Map.Entry<UUID, Leadership> entry : levelLeaders.entrySet()) {
            if (!entry.getKey().equals(mob.m_20148_()) && entry.getValue().overlaps(targetPos)) {
                return false;
            }
        }
        levelLeaders.put(mob.m_20148_(), new Leadership(targetPos.m_7949_(), gameTime));
        return true;
    }

    /**
     * True only if this mob's leadership is live at the level's current time and its target
     * overlaps the given one.
     */
    public static synchronized boolean isLeader(Mob mob, BlockPos targetPos) {
        Map<UUID, Leadership> levelLeaders = LEADERS.get(mob.m_9236_());
        Leadership leadership = levelLeaders == null ? null : levelLeaders.get(mob.m_20148_());
        return leadership != null
                && !leadership.isExpired(mob.m_9236_().m_46467_())
                && leadership.overlaps(targetPos);
    }

    /**
     * Removes the level's map once it is empty, so idle levels keep no entry.
     */
    public static synchronized void releaseLeadership(Mob mob) {
        Map<UUID, Leadership> levelLeaders = LEADERS.get(mob.m_9236_());
        if (levelLeaders != null) {
            levelLeaders.remove(mob.m_20148_());
            if (levelLeaders.isEmpty()) {
                LEADERS.remove(mob.m_9236_());
            }
        }
    }

    public static synchronized void cleanupExpired(Level level, long gameTime) {
        Map<UUID, Leadership> levelLeaders = LEADERS.get(level);
        if (levelLeaders != null) {
            levelLeaders.values().removeIf(leadership -> leadership.isExpired(gameTime));
            if (levelLeaders.isEmpty()) LEADERS.remove(level);
        }
    }
}
