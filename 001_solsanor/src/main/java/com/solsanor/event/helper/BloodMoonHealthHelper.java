/*
 * Keeps a tracked normal health for living entities whose maximum health changes, notably under
 * the BLOOD_MOON_CURSE effect, and gives that health back later. The state is a compound under
 * STATE in persistent data. It holds the tracked health, the maximum without the curse modifier,
 * cursed and damaged flags, the last observed health and maximum, and quiet and pulse counters.
 * beforeMaximumChange hands a Snapshot to afterMaximumChange, the curse hooks mark entry and exit,
 * recordDamage stamps hits, and tick heals in pulses. synchronize folds health changes seen since
 * the last observe into the tracked value, and the state is cleared once the target is reached or
 * the entity dies.
 */
package com.solsanor.event.helper;

import com.solsanor.level.register.RegisterEffect;
import com.solsanor.level.register.effects.BloodCurseEffect;
import com.solsanor.utils.ModUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class BloodMoonHealthHelper {

    private static final String STATE = ModUtils.KeyWraps("blood_health_state");
    private static final String HISTORY = ModUtils.KeyWraps("last_normal_health");
    private static final String DAMAGE_AT = ModUtils.KeyWraps("health_last_damage_at");
    /**
     * This tolerance keeps rounding between the float health and the double state from counting as
     * a change.
     */
    private static final double EPSILON = 1.0E-5D;
    /**
     * Ticks without damage needed before pulsed healing starts; recordDamage and the damage seen
     * by synchronize reset the count to 0.
     */
    private static final int QUIET_TICKS = 40;
    /**
     * Ticks between healing pulses; tick also uses it as the interval for refreshing HISTORY on
     * entities without state.
     */
    private static final int HEAL_INTERVAL = 10;

    public record Snapshot(double health, double maximum, boolean alive) { }

    /**
     * While a valid state exists, this returns the tracked normal health instead of the current
     * health.
     */
    public static double healthForCalculation(LivingEntity entity) {
        CompoundTag state = state(entity);
        if (state != null && validState(state)) {
            synchronize(entity, state);
            return state.m_128459_("health");
        }
        return entity.m_21223_();
    }

    public static Snapshot beforeMaximumChange(LivingEntity entity) {
        CompoundTag state = state(entity);
        // A cursed entity with no valid state gets one seeded from its current health and its
        // maximum without the curse. The state is marked damaged, so later restoration heals in
        // pulses.
        if (!entity.m_9236_().f_46443_ && entity.m_6084_() && (state == null || !validState(state))
            && entity.m_21023_(RegisterEffect.BLOOD_MOON_CURSE.get())) {
            state = create(entity, entity.m_21223_(), normalMaximum(entity), true, true);
        }
        if (state != null) {
            synchronize(entity, state);
        }
        return new Snapshot(entity.m_21223_(), entity.m_21233_(), entity.m_6084_());
    }

    public static void afterMaximumChange(LivingEntity entity, Snapshot before) {
        if (entity.m_9236_().f_46443_ || !before.alive || !entity.m_6084_()) {
            return;
        }
        double newMaximum = entity.m_21233_();
        if (!validMaximum(newMaximum) || !validMaximum(before.maximum) || !Double.isFinite(before.health)) {
            return;
        }

        CompoundTag state = state(entity);
        if (state != null && validState(state)) {
            rebase(entity, state);
            // With state, the pre-change health is kept but cut to the new maximum. An undamaged
            // cursed entity instead takes its tracked health, so tracked 30 with a new maximum of
            // 20 gives 20.
            double restored = Math.min(before.health, newMaximum);
            if (state.m_128471_("cursed") && !state.m_128471_("damaged")) {
                restored = Math.min(state.m_128459_("health"), newMaximum);
            }
            entity.m_21153_((float) Math.max(0.0D, restored));
            observe(entity, state);
            return;
        }

        // Without state, health keeps its ratio: 10 of 20 with a new maximum of 40 projects 20. If
        // that is a rise and the entity was hurt recently or below full, health stays at 10 and a
        // non-cursed state with target 20 lets tick heal up. A full entity with no recent damage
        // jumps straight to the projection.
        double ratioHealth = before.health / before.maximum * newMaximum;
        double projected = clamp(ratioHealth, newMaximum);
        if (projected > before.health + EPSILON && (recentDamage(entity) || before.health < before.maximum - EPSILON)) {
            state = create(entity, projected, newMaximum, false, true);
            entity.m_21153_((float) Math.min(before.health, newMaximum));
            observe(entity, state);
        } else {
            entity.m_21153_((float) projected);
        }
    }

    public static void beforeCurseAdded(LivingEntity entity) {
        if (entity.m_9236_().f_46443_ || !entity.m_6084_()) {
            return;
        }
        CompoundTag state = state(entity);
        if (state != null && validState(state)) {
            synchronize(entity, state);
            state.m_128379_("cursed", true);
        } else {
            // damaged is set when the entity is already hurt, so lifting the curse later heals in
            // pulses rather than at once.
            rememberNormal(entity);
            create(entity, entity.m_21223_(), normalMaximum(entity), true,
                recentDamage(entity) || entity.m_21223_() < entity.m_21233_() - EPSILON);
        }
    }

    public static void afterCurseAdded(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) {
            return;
        }
        CompoundTag state = state(entity);
        if (state == null) {
            return;
        }
        // Health is cut to a maximum the curse has lowered, and the result is recorded so the next
        // synchronize sees no delta.
        if (entity.m_6084_() && entity.m_21223_() > entity.m_21233_()) {
            entity.m_21153_(entity.m_21233_());
        }
        observe(entity, state);
    }

    public static void beforeCurseRemoved(LivingEntity entity) {
        CompoundTag state = state(entity);
        if (state != null) {
            synchronize(entity, state);
        }
    }

    public static void afterCurseRemoved(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) {
            return;
        }
        CompoundTag state = state(entity);
        if (state == null) {
            return;
        }
        if (!entity.m_6084_() || !validState(state)) {
            clear(entity);
            return;
        }

        synchronize(entity, state);
        state.m_128379_("cursed", false);
        // There are three outcomes. A target already reached clears the state. With no damage
        // during the curse, the target is restored instantly. Otherwise pulse resets and tick
        // heals toward the target.
        double target = Math.min(state.m_128459_("health"), entity.m_21233_());
        if (target <= entity.m_21223_() + EPSILON) {
            clear(entity);
        } else if (!state.m_128471_("damaged") && !recentDamage(entity)) {
            entity.m_21153_((float) target);
            clear(entity);
        } else {
            state.m_128405_("pulse", 0);
            observe(entity, state);
        }
    }

    public static void recordDamage(LivingEntity entity, float amount) {
        // Only positive finite amounts count. DAMAGE_AT is stamped even without state, so
        // recentDamage can see it later.
        if (entity.m_9236_().f_46443_ || !Float.isFinite(amount) || amount <= 0.0F) {
            return;
        }
        entity.getPersistentData().m_128356_(DAMAGE_AT, entity.m_9236_().m_46467_());
        CompoundTag state = state(entity);
        if (state != null) {
            state.m_128379_("damaged", true);
            state.m_128405_("quiet", 0);
        }
    }

    public static void tick(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) {
            return;
        }
        CompoundTag state = state(entity);
        if (!entity.m_6084_()) {
            clear(entity);
            return;
        }
        if (state == null) {
            // Without state, HISTORY is refreshed whenever f_19797_ is a multiple of
            // HEAL_INTERVAL, as long as the curse is absent.
            if (entity.f_19797_ % HEAL_INTERVAL == 0
                && !entity.m_21023_(RegisterEffect.BLOOD_MOON_CURSE.get())) {
                rememberNormal(entity);
            }
            return;
        }
        if (!validState(state)) {
            clear(entity);
            return;
        }

        synchronize(entity, state);
        // There is no healing while cursed; if the effect has gone without afterCurseRemoved being
        // called, tick runs it here.
        if (state.m_128471_("cursed")) {
            if (!entity.m_21023_(RegisterEffect.BLOOD_MOON_CURSE.get())) {
                afterCurseRemoved(entity);
            }
            return;
        }

        double target = Math.min(state.m_128459_("health"), entity.m_21233_());
        if (target <= entity.m_21223_() + EPSILON) {
            clear(entity);
            return;
        }

        // While quiet is below QUIET_TICKS, pulse saturates at 10, so the first heal comes on the
        // tick quiet reaches 40. After each heal, pulse restarts at 0 and the next heal comes 10
        // ticks later.
        int quiet = Math.min(QUIET_TICKS, Math.max(0, state.m_128451_("quiet")) + 1);
        state.m_128405_("quiet", quiet);
        int pulse = Math.min(HEAL_INTERVAL, Math.max(0, state.m_128451_("pulse")));
        pulse++;
        if (quiet < QUIET_TICKS || pulse < HEAL_INTERVAL) {
            state.m_128405_("pulse", Math.min(pulse, HEAL_INTERVAL));
            return;
        }
        pulse = 0;

        // Each pulse heals 1% of the maximum with a floor of 0.5, limited by the remaining gap. A
        // maximum of 200 gives 2, a maximum of 40 gives 0.5, and a gap of 0.3 gives 0.3.
        float amount = (float) Math.min(target - entity.m_21223_(),
            Math.max(0.5D, entity.m_21233_() * 0.01D));
        double pulseLimit = Math.min(target, entity.m_21223_() + amount);
        if (Float.isFinite(amount) && amount > 0.0F) {
            entity.m_5634_(amount);
        }
        // Health left above pulseLimit after m_5634_ is cut back, so one pulse cannot pass amount
        // or target.
        if (entity.m_6084_() && entity.m_21223_() > pulseLimit) {
            entity.m_21153_((float) pulseLimit);
        }
        observe(entity, state);
        if (entity.m_21223_() >= target - EPSILON) {
            clear(entity);
        } else {
            state.m_128405_("pulse", Math.min(pulse, HEAL_INTERVAL));
        }
    }

    public static void clear(LivingEntity entity) {
        entity.getPersistentData().m_128473_(STATE);
    }

    /**
     * Health is clamped into 0..maximum. observe runs before storing so the first synchronize sees
     * no delta.
     */
    private static CompoundTag create(LivingEntity entity, double health, double maximum,
                                      boolean cursed, boolean damaged) {
        CompoundTag state = new CompoundTag();
        state.m_128347_("health", clamp(health, maximum));
        state.m_128347_("normal_max", maximum);
        state.m_128379_("cursed", cursed);
        state.m_128379_("damaged", damaged);
        observe(entity, state);
        entity.getPersistentData().m_128365_(STATE, state);
        return state;
    }

    private static CompoundTag state(LivingEntity entity) {
        // 10 = compound tag type
        return entity.getPersistentData().m_128425_(STATE, 10)
            ? entity.getPersistentData().m_128469_(STATE) : null;
    }

    /**
     * A state is usable only if normal_max and observed_max are finite and positive, and health
     * and observed_health are finite and non-negative, with health at most normal_max.
     */
    private static boolean validState(CompoundTag state) {
        return validMaximum(state.m_128459_("normal_max"))
            && Double.isFinite(state.m_128459_("health")) && state.m_128459_("health") >= 0.0D
            && state.m_128459_("health") <= state.m_128459_("normal_max")
            && Double.isFinite(state.m_128459_("observed_health")) && state.m_128459_("observed_health") >= 0.0D
            && validMaximum(state.m_128459_("observed_max"));
    }

    private static void synchronize(LivingEntity entity, CompoundTag state) {
        if (!validState(state)) {
            return;
        }
        rebase(entity, state);
        // The observed health is cut to the current maximum, so a maximum drop that only clamps
        // health is not damage. With observed 30 and maximum now 20, health 20 gives delta 0,
        // while health 15 gives -5 and lowers the tracked health by 5. Rises feed the tracked
        // health only while cursed.
        double delta = entity.m_21223_() - Math.min(state.m_128459_("observed_health"), entity.m_21233_());
        if (delta < -EPSILON) {
            state.m_128347_("health", clamp(state.m_128459_("health") + delta, state.m_128459_("normal_max")));
            state.m_128379_("damaged", true);
            state.m_128405_("quiet", 0);
        } else if (delta > EPSILON && state.m_128471_("cursed")) {
            state.m_128347_("health", clamp(state.m_128459_("health") + delta, state.m_128459_("normal_max")));
        }
        observe(entity, state);
    }

    private static void rebase(LivingEntity entity, CompoundTag state) {
        double newMaximum = normalMaximum(entity);
        double oldMaximum = state.m_128459_("normal_max");
        // Scales the tracked health with the normal maximum: 15 of 20 becomes 30 when the maximum
        // moves to 40.
        if (validMaximum(oldMaximum) && validMaximum(newMaximum) && Math.abs(oldMaximum - newMaximum) > EPSILON) {
            state.m_128347_("health", clamp(state.m_128459_("health") / oldMaximum * newMaximum, newMaximum));
            state.m_128347_("normal_max", newMaximum);
        }
    }

    private static void observe(LivingEntity entity, CompoundTag state) {
        state.m_128347_("observed_health", entity.m_21223_());
        state.m_128347_("observed_max", entity.m_21233_());
    }

    private static void rememberNormal(LivingEntity entity) {
        if (!validMaximum(entity.m_21233_()) || !Float.isFinite(entity.m_21223_())) {
            return;
        }
        CompoundTag history = entity.getPersistentData().m_128469_(HISTORY);
        history.m_128347_("health", entity.m_21223_());
        history.m_128347_("maximum", entity.m_21233_());
        history.m_128356_("at", entity.m_9236_().m_46467_());
        entity.getPersistentData().m_128365_(HISTORY, history);
    }

    /**
     * Damage counts as recent when f_20916_ is positive or DAMAGE_AT lies 0 to 99 ticks back; a
     * stamp in the future does not count.
     */
    private static boolean recentDamage(LivingEntity entity) {
        if (!entity.getPersistentData().m_128441_(DAMAGE_AT)) {
            return entity.f_20916_ > 0;
        }
        long ticks = entity.m_9236_().m_46467_() - entity.getPersistentData().m_128454_(DAMAGE_AT);
        return entity.f_20916_ > 0 || (ticks >= 0L && ticks < 100L);
    }

    /**
     * Recomputes the maximum while skipping the CURSE_HEALTH_UUID modifier. Additions go onto the
     * base, then the total is multiplied by one plus the summed multiply-base amounts, then by one
     * plus each multiply-total amount. Base 20 with +10 and multiply-base 0.5 gives 45, and a
     * multiply-total of 0.2 makes it 54. The result passes through m_6740_; with no instance or a
     * non-finite result, the current maximum is returned.
     */
    private static double normalMaximum(LivingEntity entity) {
        AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
        if (instance == null) {
            return entity.m_21233_();
        }

        double result = instance.m_22115_();
        double multiplyBase = 0.0D;
        double multiplyTotal = 1.0D;
        for (AttributeModifier modifier : instance.m_22122_()) {
            if (modifier.m_22209_().equals(BloodCurseEffect.CURSE_HEALTH_UUID)) {
                continue;
            }
            switch (modifier.m_22217_()) {
                case ADDITION -> result += modifier.m_22218_();
                case MULTIPLY_BASE -> multiplyBase += modifier.m_22218_();
                case MULTIPLY_TOTAL -> multiplyTotal *= 1.0D + modifier.m_22218_();
            }
        }
        result *= 1.0D + multiplyBase;
        result *= multiplyTotal;
        return Double.isFinite(result) ? instance.m_22099_().m_6740_(result)
            : entity.m_21233_();
    }

    private static boolean validMaximum(double value) {
        return Double.isFinite(value) && value > 0.0D;
    }

    private static double clamp(double health, double maximum) {
        return Math.max(0.0D, Math.min(health, maximum));
    }

    private BloodMoonHealthHelper() { }
}
