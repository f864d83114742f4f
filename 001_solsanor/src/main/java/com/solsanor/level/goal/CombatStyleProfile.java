/*
 * Gives each mob one of 256 precomputed combat profiles, picked by hashing its UUID, so a given
 * UUID always maps to the same profile. A profile answers whether the mob should switch to ranged
 * attack, using the squared distance, the height gap and what the mob holds. It also rotates a
 * ranged family index. claimDecision limits how often a mob re-decides by keeping the next allowed
 * time and an urgency flag in the mob's persistent data. clearDecision removes both keys, so the
 * next claim starts again from the profile's phase.
 */
package com.solsanor.level.goal;

import com.solsanor.utils.ModUtils;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

public record CombatStyleProfile(
        Style style,
        double meleeDistance,
        double rangedDistance,
        double initialRangedDistance,
        int decisionInterval,
        int decisionPhase,
        int rangedFamily
) {
    /**
     * A squared radius of 2.25 (5.0625); inside it wantsRanged answers false whatever is held and
     * whatever the height gap.
     */
    public static final double EMERGENCY_DISTANCE_SQR = 2.25 * 2.25;

    public enum Style { MELEE, RANGED, ADAPTIVE }
    private static final String NEXT = ModUtils.KeyWraps("combat_decision_at");
    private static final String URGENT = ModUtils.KeyWraps("combat_decision_urgent");
    /**
     * Exactly 256 slots, so the 8-bit index taken in of(UUID) always lands inside the table.
     */
    private static final CombatStyleProfile[] PROFILES = new CombatStyleProfile[256];

    static {
        for (int i = 0; i < PROFILES.length; i++) {
            // The last decimal digit of the index picks the style: 0-3 melee, 4-6 ranged, 7-9
            // adaptive.
            Style style = i % 10 < 4 ? Style.MELEE : i % 10 < 7 ? Style.RANGED : Style.ADAPTIVE;
            // The tens digit mod 5 shifts all three distances by -0.6, -0.3, 0, +0.3 or +0.6; for
            // example, i = 37 gives 3 - 2 = 1, so +0.3.
            double spread = (i / 10 % 5 - 2) * 0.3;
            double melee = style == Style.MELEE ? 8.0 : style == Style.RANGED ? 2.75 : 5.0;
            double ranged = style == Style.MELEE ? 15.0 : style == Style.RANGED ? 5.5 : 9.0;
            double initial = style == Style.MELEE ? 13.0 : style == Style.RANGED ? 4.5 : 7.0;
            // The interval runs from 8 to 12, and the phase is taken mod the interval so it stays
            // below it; i = 37 gives interval 10, phase (259 + 3) % 10 = 2 and family 12 % 4 = 0.
            int interval = 8 + i / 5 % 5;
            PROFILES[i] = new CombatStyleProfile(style, melee + spread, ranged + spread, initial + spread,
                    interval, (i * 7 + i / 11) % interval, i / 3 % 4);
        }
    }

    public static CombatStyleProfile of(Mob mob) { return of(mob.m_20148_()); }
    public static CombatStyleProfile of(UUID id) {
        // mix the UUID bits so each mob maps to a stable profile slot
        long x = id.getMostSignificantBits() ^ Long.rotateLeft(id.getLeastSignificantBits(), 29);
        // Two xor-shift-multiply rounds mix the combined bits, and the low 8 bits of the final
        // value pick a slot from 0 to 255.
        x = (x ^ (x >>> 30)) * 0xBF58_476D_1CE4_E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D0_49BB_1331_11EBL;
        return PROFILES[(int) (x ^ (x >>> 31)) & 0xFF];
    }

    public boolean wantsRanged(double distanceSqr, boolean holdingMelee, boolean holdingRanged) {
        // Passes a height gap of 0, so the height rule never forces ranged here.
        return wantsRanged(distanceSqr, 0.0, holdingMelee, holdingRanged);
    }

    public boolean wantsRanged(double distanceSqr, double verticalDistance,
                               boolean holdingMelee, boolean holdingRanged) {
        if (distanceSqr <= EMERGENCY_DISTANCE_SQR) return false;
        // Checked after the emergency radius, so a target that is very close but far above still
        // gets melee.
        if (Math.abs(verticalDistance) > 4.0) return true;
        // Melee is tested first, so holding both uses rangedDistance; a melee-style profile with
        // spread 0 holding a melee weapon switches past 15 (225 squared), and one holding a ranged
        // weapon switches past 8.
        double range = holdingMelee ? rangedDistance : holdingRanged ? meleeDistance : initialRangedDistance;
        return distanceSqr > range * range;
    }

    /**
     * The & 3 keeps the result in 0..3 even for negative indexes; family 3 with index 2 gives 5 &
     * 3 = 1.
     */
    public int rangedFamilyAt(int index) { return (rangedFamily + index) & 3; }

    public boolean claimDecision(Mob mob, long time, boolean urgent) {
        CompoundTag data = mob.getPersistentData();
        // Only a rising edge of urgency bypasses the wait; a mob that stays urgent gets just one
        // early decision until a non-urgent call resets the flag.
        boolean interrupt = urgent && !data.m_128471_(URGENT);
        data.m_128379_(URGENT, urgent);
        long next = data.m_128454_(NEXT);
        // The store of time + decisionInterval below never stores more than one interval ahead
        // of a later time. A larger value is treated as stale and, like a missing one, restarts at
        // time + phase.
        if (!data.m_128441_(NEXT) || next > time + decisionInterval + decisionPhase) {
            next = time + decisionPhase;
            // Stored even when this call returns false. For example, with interval 10 and phase 2,
            // a first call at time 100 stores 102 and refuses, a call at 102 succeeds and stores
            // 112.
            data.m_128356_(NEXT, next);
        }
        if (!interrupt && time < next) {
            return false;
        }
        data.m_128356_(NEXT, time + decisionInterval);
        return true;
    }

    /**
     * Removing both keys makes the next claim restart at time + decisionPhase and treat any urgent
     * call as a new interrupt.
     */
    public static void clearDecision(Mob mob) {
        mob.getPersistentData().m_128473_(NEXT);
        mob.getPersistentData().m_128473_(URGENT);
    }
}
