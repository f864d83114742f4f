/*
 * Keeps an attribute's computed value at or below a limit by maintaining one ADDITION modifier
 * that offsets the base just enough. apply recomputes the value from every other modifier,
 * ignoring its own. It rewrites that modifier only when the needed amount changes.
 */
package com.solsanor.level.register.effects;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class StableAttributeCap {

    public static void apply(AttributeInstance value, UUID id, double limit) {
        double base = value.m_22115_();
        double multiplyBase = 1.0D;
        double multiplyTotal = 1.0D;

        // Mirrors the attribute formula: additions to base, MULTIPLY_BASE summed, MULTIPLY_TOTAL
        // multiplied.
        for (AttributeModifier modifier : value.m_22122_()) {
            // Skipping its own modifier keeps the cap from feeding back into the next computation.
            if (modifier.m_22209_().equals(id)) continue;
            switch (modifier.m_22217_()) {
                case ADDITION -> base += modifier.m_22218_();
                case MULTIPLY_BASE -> multiplyBase += modifier.m_22218_();
                case MULTIPLY_TOTAL -> multiplyTotal *= 1.0D + modifier.m_22218_();
            }
        }

        double factor = multiplyBase * multiplyTotal;
        // Example: base 0.3, +1.0 MULTIPLY_BASE and ×1.015 total give factor 2.03 and value 0.609,
        // so amount = 0.46 / 2.03 − 0.3 ≈ −0.0734, bringing the value to 0.46; a non-positive
        // factor gives 0.
        double amount = factor > 0.0D && base * factor > limit ? limit / factor - base : 0.0D;

        AttributeModifier current = value.m_22111_(id);
        // The tolerance stops an equal modifier being re-added every call over floating-point
        // noise.
        if (current != null
                && current.m_22217_() == AttributeModifier.Operation.ADDITION
                && Math.abs(current.m_22218_() - amount) < 1.0e-9D) {
            return;
        }
        if (current != null) value.m_22120_(id);
        // Zero means no cap is needed, so the old modifier is removed and none is added.
        if (amount != 0.0D && Double.isFinite(amount)) {
            value.m_22118_(new AttributeModifier(id, "Blood Moon Speed Brake", amount, AttributeModifier.Operation.ADDITION));
        }
    }

    private StableAttributeCap() {
    }
}
