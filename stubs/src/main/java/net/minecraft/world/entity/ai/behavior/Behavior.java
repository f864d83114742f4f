// Stand-in for Minecraft's Behavior (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.behavior;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public abstract class Behavior<E extends LivingEntity> implements BehaviorControl<E> {
    public enum Status { STOPPED, RUNNING }

    protected final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private final int minDuration;
    private final int maxDuration;
    private Status status = Status.STOPPED;
    private long endTimestamp;

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition) {
        this(entryCondition, 60);
    }

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int duration) {
        this(entryCondition, duration, duration);
    }

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int minDuration, int maxDuration) {
        this.entryCondition = entryCondition;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    @Override
    public Status m_22536_() { return status; }

    @Override
    public final boolean m_22554_(ServerLevel level, E entity, long gameTime) {
        if (hasRequiredMemories(entity) && m_6114_(level, entity)) {
            status = Status.RUNNING;
            // When min and max durations match, this stub draws no random number, while the game
            // always calls nextInt on the level's random, so the random sequences can diverge; a
            // max below min gives min here instead of an exception.
            int duration = minDuration + (maxDuration > minDuration ? level.f_46441_.m_188503_(maxDuration + 1 - minDuration) : 0);
            endTimestamp = gameTime + duration;
            m_6735_(level, entity, gameTime);
            return true;
        }
        return false;
    }

    @Override
    public final void m_22558_(ServerLevel level, E entity, long gameTime) {
        if (!m_7773_(gameTime) && m_6737_(level, entity, gameTime)) {
            m_6725_(level, entity, gameTime);
        } else {
            m_22562_(level, entity, gameTime);
        }
    }

    @Override
    public final void m_22562_(ServerLevel level, E entity, long gameTime) {
        status = Status.STOPPED;
        m_6732_(level, entity, gameTime);
    }

    protected void m_6735_(ServerLevel level, E entity, long gameTime) { }

    protected void m_6725_(ServerLevel level, E entity, long gameTime) { }

    protected void m_6732_(ServerLevel level, E entity, long gameTime) { }

    protected boolean m_6737_(ServerLevel level, E entity, long gameTime) { return false; }

    protected boolean m_7773_(long gameTime) { return gameTime > endTimestamp; }

    protected boolean m_6114_(ServerLevel level, E entity) { return true; }

    @Override
    public String m_22566_() { return getClass().getSimpleName(); }

    private boolean hasRequiredMemories(E entity) {
        for (Map.Entry<MemoryModuleType<?>, MemoryStatus> e : entryCondition.entrySet()) {
            if (!entity.m_6274_().checkMemory(e.getKey(), e.getValue())) return false;
        }
        return true;
    }
}
