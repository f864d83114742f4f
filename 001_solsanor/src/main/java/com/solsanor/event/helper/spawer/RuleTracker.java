package com.solsanor.event.helper.spawer;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Rule states partitioned by {@code ServerLevel}, held weakly so they do not
 * keep a world alive.
 */
public final class RuleTracker {
    /**
     * Worlds are held weakly; each world's inner rule map is concurrent.
     */
    private static final Map<ServerLevel, ConcurrentHashMap<String, RuleState>> WORLDS = new WeakHashMap<>();
    private static final ConcurrentHashMap<String, RuleState> LEGACY = new ConcurrentHashMap<>();

    private RuleTracker() {
    }

    /**
     * Dimension-scoped state access. Rules with the same ID in different
     * dimensions have independent states.
     */
    public static RuleState getOrCreate(ServerLevel world, String ruleName) {
        // The same rule name in two worlds gives two separate states.
        return getAllStates(world).computeIfAbsent(ruleName, RuleState::new);
    }

    /**
     * Process-wide state not tied to any world.
     */
    @Deprecated
    public static RuleState getOrCreate(String ruleName) {
        return LEGACY.computeIfAbsent(ruleName, RuleState::new);
    }

    /**
     * Live state map of one world, created on first use.
     */
    public static ConcurrentHashMap<String, RuleState> getAllStates(ServerLevel world) {
        return WORLDS.computeIfAbsent(world, ignored -> new ConcurrentHashMap<>());
    }

    /**
     * Snapshot of the legacy states plus every world's states keyed as
     * "dimension/rule".
     */
    public static ConcurrentHashMap<String, RuleState> getAllStates() {
        // The map is new, but the RuleState objects are shared, so changes to them show up live.
        // World entries are put after legacy ones and replace them on a key clash.
        ConcurrentHashMap<String, RuleState> snapshot = new ConcurrentHashMap<>(LEGACY);
        WORLDS.forEach((world, states) -> states.forEach((name, state) ->
                snapshot.put(world.m_46472_().m_135782_() + "/" + name, state)));
        return snapshot;
    }

    /**
     * Recounts one dimension from the rule tags of its living entities.
     */
    public static void refreshCounts(ServerLevel world) {
        ConcurrentHashMap<String, RuleState> states = getAllStates(world);
        // Counts are zeroed first so rules with no living entities end at 0; their states are
        // kept.
        states.values().forEach(s -> s.setCount(0));
        for (Entity entity : world.m_142646_().m_142273_()) {
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                for (String tag : entity.m_19880_()) {
                    // The tag "rule_id_zombies" counts toward rule "zombies", creating its state
                    // if needed; an entity with several such tags counts once for each rule.
                    if (tag.startsWith("rule_id_")) {
                        getOrCreate(world, tag.substring("rule_id_".length())).incrementCurrent();
                    }
                }
            }
        }
    }

    public static void clear(ServerLevel world) {
        // The next access for this world starts from fresh states.
        WORLDS.remove(world);
    }
}
