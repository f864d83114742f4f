/*
 * Stateless physics helpers for a meteor treated as a sphere of the given radius and density.
 * advance steps a velocity by one tick with a fixed gravity pull, drag scaled by cross-section
 * over mass, and a speed cap of 12. The static helpers size trail effects and find a point outside
 * a MeteorGeometry body.
 */
package com.solsanor.level.register.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Deterministic mass-point physics for meteor flight. */
public record MeteorFlightProfile(int radius, double density) {

    public double mass() {
        return (4.0 / 3.0) * Math.PI * radius * radius * radius * density;
    }

    public double crossSection() {
        return Math.PI * radius * radius;
    }

    public double launchMultiplier() {
        // Radius 0 and density 1 give 0.75; the result is clamped to [0.65, 2.10].
        double massBias = 0.75 + Math.log(radius + 1) * 0.2;
        return Mth.m_14008_(Math.sqrt(density) * massBias, 0.65, 2.10);
    }

    public Vec3 advance(Vec3 velocity) {
        Vec3 force = velocity.m_82520_(0.0, -0.025, 0.0);
        // Cross-section over mass reduces to 3 / (4 * radius * density). At radius 2, density 1
        // and speed 2, the drag factor is 0.375 * 2 * 0.014 = 0.0105, clamped to at most 0.08.
        double dragAcceleration = crossSection() / mass() * force.m_82553_() * 0.014;
        double dragFactor = Mth.m_14008_(dragAcceleration, 0.0, 0.08);
        Vec3 next = force.m_82490_(1.0 - dragFactor);
        // 144 is 12 squared, so any speed above 12 is scaled back to exactly 12.
        if (next.m_82556_() > 144.0) {
            return next.m_82541_().m_82490_(12.0);
        }
        return next;
    }

    public static int trailCount(int radius, double surfaceDistance) {
        // At radius 8 the base is 12; beyond 256 blocks it drops to max(5, 4) = 5, and beyond 512
        // no trail is drawn.
        int base = Math.min(40, 10 + radius / 4);
        if (surfaceDistance > 512.0) return 0;
        if (surfaceDistance > 256.0) return Math.max(5, base / 3);
        if (surfaceDistance > 128.0) return Math.max(8, base / 2);
        return base;
    }

    /** Point just outside the body's ellipsoid surface along the direction, pushed out by distanceBehind. */
    public static Vec3 outsidePoint(MeteorGeometry geometry, Vec3 direction, double distanceBehind) {
        Vec3 dir = direction.m_82556_() < 1.0E-3 ? new Vec3(0.0, 1.0, 0.0) : direction.m_82541_();
        double ax = Math.max(1, geometry.extentX());
        double ay = Math.max(1, geometry.extentY());
        double az = Math.max(1, geometry.extentZ());
        // Distance from the centre to the ellipsoid surface along dir; a near-zero direction falls
        // back to straight up, and axes below 1 count as 1.
        double surface = 1.0 / Math.sqrt(
                dir.f_82479_ * dir.f_82479_ / (ax * ax)
                        + dir.f_82480_ * dir.f_82480_ / (ay * ay)
                        + dir.f_82481_ * dir.f_82481_ / (az * az));
        return dir.m_82490_(surface + 1.5 + Math.max(0.0, distanceBehind));
    }
}
