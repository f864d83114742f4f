// Stand-in for Minecraft's Brain (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Dynamic;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.schedule.Activity;

public class Brain<E extends LivingEntity> {
    /** Builds brains that know the given memory types. */
    public static final class Provider<E extends LivingEntity> {
        private final Collection<? extends MemoryModuleType> memoryTypes;

        Provider(Collection<? extends MemoryModuleType> memoryTypes) {
            this.memoryTypes = memoryTypes;
        }

        public Brain<E> m_22073_(Dynamic<?> dynamic) {
            // The saved data in the dynamic is ignored in this stub, so every brain starts with
            // all memories empty; Minecraft decodes stored memories from it.
            return new Brain<>(memoryTypes);
        }
    }

    private static final class Memory {
        final Object value;
        long ttl;
        Memory(Object value, long ttl) { this.value = value; this.ttl = ttl; }
    }

    private final Map<MemoryModuleType<?>, Optional<Memory>> memories = new LinkedHashMap<>();
    private final Map<Integer, Map<Activity, Set<BehaviorControl<? super E>>>> behaviorsByPriority = new TreeMap<>();
    private final Set<Activity> coreActivities = new LinkedHashSet<>();
    private final Set<Activity> activeActivities = new LinkedHashSet<>();

    @SuppressWarnings("rawtypes")
    public Brain(Collection<? extends MemoryModuleType> memoryTypes) {
        for (MemoryModuleType<?> type : memoryTypes) memories.put(type, Optional.empty());
    }

    @SuppressWarnings("rawtypes")
    public static <E extends LivingEntity> Provider<E> m_21923_(Collection<? extends MemoryModuleType> memoryTypes, Collection<?> sensorTypes) {
        // Sensor types are dropped in this stub, so no sensor ever fills memories; in Minecraft
        // the brain ticks its sensors every tick before starting behaviours.
        return new Provider<>(memoryTypes);
    }

    // memories
    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        Optional<Memory> m = memories.get(type);
        return m == null ? Optional.empty() : m.map(memory -> (U) memory.value);
    }

    public boolean m_21874_(MemoryModuleType<?> type) { return checkMemory(type, MemoryStatus.VALUE_PRESENT); }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<Memory> m = memories.get(type);
        if (m == null) return status == MemoryStatus.VALUE_ABSENT;
        return status == MemoryStatus.REGISTERED
                || (status == MemoryStatus.VALUE_PRESENT && m.isPresent())
                || (status == MemoryStatus.VALUE_ABSENT && m.isEmpty());
    }

    public <U> void m_21879_(MemoryModuleType<U> type, U value) { setMemory(type, value, Long.MAX_VALUE); }

    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ttl) { setMemory(type, value, ttl); }


    /** A memory type the brain was not built with is registered on first use. */
    private void setMemory(MemoryModuleType<?> type, Object value, long ttl) {
        // Minecraft's brain ignores a value for a memory type it was not built with, rather than
        // registering it.
        if (value == null || (value instanceof Collection<?> c && c.isEmpty())) {
            memories.put(type, Optional.empty());
        } else {
            memories.put(type, Optional.of(new Memory(value, ttl)));
        }
    }

    public <U> void m_21936_(MemoryModuleType<U> type) {
        if (memories.containsKey(type)) memories.put(type, Optional.empty());
    }

    // activities and behaviours
    public void m_21891_(Activity activity, int priorityStart, ImmutableList<? extends BehaviorControl<? super E>> behaviors) {
        int priority = priorityStart;
        for (BehaviorControl<? super E> b : behaviors) {
            behaviorsByPriority.computeIfAbsent(priority++, p -> new HashMap<>())
                    .computeIfAbsent(activity, a -> new LinkedHashSet<>()).add(b);
        }
    }

    public void m_21926_(Collection<Activity> activities) {
        coreActivities.clear();
        coreActivities.addAll(activities);
        // Since the stub has no other way to activate an activity, only core activities ever run
        // their behaviours here.
        activeActivities.addAll(activities);
    }



    public List<BehaviorControl<? super E>> m_21955_() {
        List<BehaviorControl<? super E>> running = new ArrayList<>();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : behaviorsByPriority.values()) {
            for (Set<BehaviorControl<? super E>> set : byActivity.values()) {
                for (BehaviorControl<? super E> b : set) if (b.m_22536_() == Behavior.Status.RUNNING) running.add(b);
            }
        }
        return running;
    }

    public void m_21865_(ServerLevel level, E entity) {
        forgetExpired();
        long time = level.m_46467_();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : behaviorsByPriority.values()) {
            for (Map.Entry<Activity, Set<BehaviorControl<? super E>>> e : byActivity.entrySet()) {
                if (!activeActivities.contains(e.getKey())) continue;
                for (BehaviorControl<? super E> b : e.getValue()) {
                    if (b.m_22536_() == Behavior.Status.STOPPED) b.m_22554_(level, entity, time);
                }
            }
        }
        for (BehaviorControl<? super E> b : m_21955_()) b.m_22558_(level, entity, time);
    }


    private void forgetExpired() {
        for (Map.Entry<MemoryModuleType<?>, Optional<Memory>> e : memories.entrySet()) {
            Optional<Memory> m = e.getValue();
            if (m.isPresent() && m.get().ttl != Long.MAX_VALUE && --m.get().ttl <= 0) e.setValue(Optional.empty());
        }
    }
}
