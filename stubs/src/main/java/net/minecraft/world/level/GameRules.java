// Stand-in for Minecraft's GameRules (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Rule values per level data; keys carry the game's rule names. */
public class GameRules {
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> f_46134_ = new Key<>("doMobSpawning", true);
    public static final Key<IntegerValue> f_46149_ = new Key<>("maxEntityCramming", 24);
    public static final Key<BooleanValue> f_46150_ = new Key<>("doWeatherCycle", true);

    private final Map<Key<?>, Object> values = new ConcurrentHashMap<>();

    public boolean m_46207_(Key<BooleanValue> key) { return (Boolean) values.getOrDefault(key, key.defaultValue); }

    public int m_46215_(Key<IntegerValue> key) { return (Integer) values.getOrDefault(key, key.defaultValue); }

    /**
     * Stores the value directly; Minecraft changes it through the rule's value object, which also
     * runs the rule's change callback.
     */
    public void setBoolean(Key<BooleanValue> key, boolean value) { values.put(key, value); }

    public void setInt(Key<IntegerValue> key, int value) { values.put(key, value); }

    public static final class Key<T extends Value> {
        private final String id;
        private final Object defaultValue;

        private Key(String id, Object defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() { return id; }
    }

    public abstract static class Value {
    }

    public static class BooleanValue extends Value {
    }

    public static class IntegerValue extends Value {
    }
}
