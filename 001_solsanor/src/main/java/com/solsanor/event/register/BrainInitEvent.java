/*
 * A Forge event that carries a mob, the shared sync state and a phase. Listeners read the entity
 * and the phase; in Pre they may set a brain provider, and in Post they read the built brain
 * through a supplier that getBrain asks again on every call.
 */
package com.solsanor.event.register;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.EventPase;

import java.util.function.Supplier;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted while a mob builds its brain: in Pre a listener may replace the brain provider, in Post
 * the finished brain can be given its behaviours.
 */
public class BrainInitEvent<T extends Mob> extends Event {
    private final T entity;
    private final Supplier<Brain<T>> brain;
    private final AllSyncValue syncValue;
    private final EventPase pase;
    /**
     * Null until a listener sets it; when several listeners set it, the last one wins.
     */
    private Brain.Provider<T> brainProvider;

    public BrainInitEvent(T entity, AllSyncValue syncValue, EventPase pase) {
        // The supplier here always returns null, so this form suits the phase before any brain
        // exists.
        this(entity, () -> null, syncValue, pase);
    }

    public BrainInitEvent(T entity, Supplier<Brain<T>> brain, AllSyncValue syncValue, EventPase pase) {
        this.entity = entity;
        this.brain = brain;
        this.syncValue = syncValue;
        this.pase = pase;
    }

    public T getEntity() {
        return entity;
    }

    public EventPase getPase() {
        return pase;
    }

    /** The finished brain in Post; null in Pre. */
    public Brain<T> getBrain() {
        // The supplier is asked on each call, so the answer is never a stored snapshot.
        return brain.get();
    }

    public Brain.Provider<T> getBrainProvider() {
        return brainProvider;
    }

    public void setBrainProvider(Brain.Provider<T> brainProvider) {
        this.brainProvider = brainProvider;
    }
}
