/*
 * Stateless static helpers that turn settings and distances into render decisions. They cover a
 * clamped 0..1 strength, smoothed easing toward a target, a pose-update period that grows with
 * distance, a staggered check for whether that period has elapsed, and a shadow cutoff.
 */
package com.solsanor.client.render;

public final class ClientVisualPolicy {
    private ClientVisualPolicy() {
    }

    public static float strength(int value) {
        // The percentage is clamped first, so 150 gives 1.0 and -5 gives 0.0.
        return Math.max(0, Math.min(100, value)) / 100.0f;
    }

    public static float approach(float current, float target) {
        if (!Float.isFinite(current)) current = 0.0f;
        if (!Float.isFinite(target)) target = 0.0f;
        target = Math.max(0.0f, Math.min(1.0f, target));
        // Each call closes 15% of the remaining gap, so easing 0 toward 1 gives 0.15, then 0.2775.
        // The value snaps to the target once within 0.001, so it settles exactly instead of
        // creeping forever.
        float next = current + ((target - current) * 0.15f);
        return Math.abs(next - target) < 0.001f ? target : next;
    }

    public static int animationPeriod(double distanceSq, boolean focused, boolean forcePose, boolean coreModel) {
        // Only an unfocused, unforced core model with a finite distance is slowed. It updates
        // every tick under 48 units, every 2 under 96 and every 4 beyond.
        if (!coreModel || focused || forcePose || !Double.isFinite(distanceSq)) {
            return 1;
        } else if (distanceSq < 48.0 * 48.0) {
            return 1;
        } else if (distanceSq < 96.0 * 96.0) {
            return 2;
        } else {
            return 4;
        }
    }

    public static boolean poseRefreshDue(long gameTime, long lastTick, int entityId, int period) {
        if (period <= 1 || gameTime < lastTick) {
            return true;
        } else {
            // The low two id bits shift each entity's buckets, so with period 4 the ids 0..3
            // refresh on different ticks. A refresh is due when gameTime and lastTick land in
            // different buckets, and a clock that ran backwards always refreshes.
            int offset = entityId & 3;
            return Math.floorDiv(gameTime + offset, period)
                    != Math.floorDiv(lastTick + offset, period);
        }
    }

    public static boolean allowShadow(double distanceSq, boolean focused, int submittedCount) {
        // Focused or close entities keep shadows regardless of how many have been submitted.
        // Others keep them only while fewer than 96 are counted.
        return focused || distanceSq < 6.0 * 6.0 || submittedCount < 96;
    }
}
