/*
 * Picks a crowd zombie's detail tier (0, 1 or 2) from its squared distance and previous tier, and
 * tests whether an entry has gone stale.
 */
package com.solsanor.client.render.zombie;

public final class CrowdLodPolicy {
    private CrowdLodPolicy() {}

    public static int tier(int previous, double distanceSquared) {
        return tier(previous, distanceSquared, false);
    }

    public static int tier(int previous, double distanceSquared, boolean congested) {
        if (!Double.isFinite(distanceSquared) || distanceSquared < 0.0) return 0;
        // Hysteresis: a tier is kept down to a lower threshold than the one needed to enter it.
        if (previous == 2 && distanceSquared >= 28D * 28D) return 2;
        if (distanceSquared >= 32D * 32D) return 2;
        double animatedEnter = congested ? 3D * 3D : 10D * 10D;
        double staticEnter = congested ? 4D * 4D : 12D * 12D;
        // Once in tier 1, a zombie stays there down to distance 10 (3 when congested) but enters
        // only at 12 (4), so at distance 11 previous 0 gives 0 and previous 1 gives 1.
        if (previous >= 1 && distanceSquared >= animatedEnter) return 1;
        return distanceSquared >= staticEnter ? 1 : 0;
    }

    public static boolean expired(long now, long lastUsed) {
        // A now earlier than lastUsed never counts as expired.
        return now >= lastUsed && now - lastUsed >= 30L * 1_000_000_000L;
    }
}
