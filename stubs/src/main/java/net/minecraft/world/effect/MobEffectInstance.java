// Stand-in for Minecraft's MobEffectInstance (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.effect;

import it.unimi.dsi.fastutil.ints.Int2IntFunction;
import net.minecraft.world.entity.LivingEntity;

/** An effect on an entity: duration in ticks (-1 = endless), amplifier and display flags. */
public class MobEffectInstance {
    private static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }

    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() { return effect; }
    public int getDuration() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }

    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    /** Whether the effect runs out within the given number of ticks. */
    public boolean m_267633_(int ticks) { return !isInfiniteDuration() && duration <= ticks; }

    public int m_267696_(Int2IntFunction mapper) { return isInfiniteDuration() ? duration : mapper.applyAsInt(duration); }

    /**
     * Takes a stronger or longer instance of the same effect into this one; true when anything
     * changed.
     */
    public boolean update(MobEffectInstance other) {
        // Mismatched effects return false here; the game logs a warning and merges them anyway.
        if (effect != other.effect) return false;
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && (other.isInfiniteDuration() || !isInfiniteDuration() && other.duration > duration)) {
            // A weaker but longer instance is dropped here, where the game keeps it hidden so it
            // resumes when this one ends.
            duration = other.duration;
            changed = true;
        }
        // Copied whenever it differs, where the game copies ambient only when clearing it or when
        // something else changed.
        if (other.ambient != ambient) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    /** One tick on the entity: the effect acts when due and the duration counts down; false once it has run out. */
    public boolean tick(LivingEntity entity, Runnable onUpdate) {
        // onUpdate is ignored; the game runs it when a hidden effect resumes.
        if (isInfiniteDuration() || duration > 0) {
            if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
            if (!isInfiniteDuration()) --duration;
        }
        return isInfiniteDuration() || duration > 0;
    }

    @Override public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + (isInfiniteDuration() ? "infinite" : String.valueOf(duration));
    }
}
