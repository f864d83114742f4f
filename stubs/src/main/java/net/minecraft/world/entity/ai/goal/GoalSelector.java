// Stand-in for Minecraft's GoalSelector (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void m_25363_(Goal goal) {
        availableGoals.removeIf(w -> {
            if (w.m_26015_() != goal) return false;
            w.stop();
            lockedFlags.values().remove(w);
            return true;
        });
    }

    public Set<WrappedGoal> m_148105_() { return availableGoals; }


    /** Stops goals that may not go on, starts the best usable ones by priority and flags, then ticks the running ones. */
    public void tick() {
        // There are no disabled flags here, and every running goal ticks each call whatever
        // requiresUpdateEveryTick says; Minecraft honours both.
        for (WrappedGoal w : availableGoals) {
            if (w.m_7620_() && !w.m_8045_()) {
                w.stop();
                lockedFlags.values().remove(w);
            }
        }
        for (WrappedGoal w : availableGoals.stream().sorted((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_())).toList()) {
            if (w.m_7620_() || !canTake(w) || !w.m_8036_()) continue;
            for (Goal.Flag flag : w.getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null) holder.stop();
                lockedFlags.put(flag, w);
            }
            w.start();
        }
        for (WrappedGoal w : availableGoals) if (w.m_7620_()) w.tick();
    }

    private boolean canTake(WrappedGoal w) {
        for (Goal.Flag flag : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.m_7620_() && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }
}
