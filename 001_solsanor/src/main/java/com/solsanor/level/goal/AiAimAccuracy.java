/*
 * Chooses where a mob aims a projectile: with probability chanceToHit it returns the ideal point,
 * otherwise a point pushed sideways off the shot line far enough to pass outside the target box.
 * The two shorter overloads take the random source and box from the shooter and target and pass
 * clearance 0 by default. rotateVelocity turns a velocity by the rotation that carries one
 * direction onto another.
 */
package com.solsanor.level.goal;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AiAimAccuracy {
    public static Vec3 chooseAim(
            Mob shooter,
            LivingEntity target,
            Vec3 projectileOrigin,
            Vec3 idealAim,
            double chanceToHit) {
        return chooseAim(shooter, target, projectileOrigin, idealAim, chanceToHit, 0.0D);
    }

    public static Vec3 chooseAim(
            Mob shooter,
            LivingEntity target,
            Vec3 projectileOrigin,
            Vec3 idealAim,
            double chanceToHit,
            double clearance) {
        return chooseAim(
                shooter.m_217043_(),
                target.m_20191_(),
                projectileOrigin,
                idealAim,
                chanceToHit,
                clearance);
    }

    public static Vec3 chooseAim(
            RandomSource random,
            AABB targetBox,
            Vec3 projectileOrigin,
            Vec3 idealAim,
            double chanceToHit,
            double clearance) {
        // NaN or infinite chances become a certain hit; finite values are clamped to [0, 1].
        double chance = Double.isFinite(chanceToHit)
                ? Math.max(0.0D, Math.min(1.0D, chanceToHit))
                : 1.0D;
        // A chance of 0 never hits and draws no number; with 0.3 and a draw of 0.45 the shot
        // misses.
        if (chance == 1.0D || (chance > 0.0D && random.m_188500_() < chance)) {
            return idealAim;
        }

        // Miss: offset the aim point sideways, perpendicular to the shot, past the target's bounds
        Vec3 forward = idealAim.m_82546_(projectileOrigin).m_82541_();
        if (forward.m_82556_() < 1.0E-8D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // A vertical shot is parallel to the Y axis, giving a zero cross product, so the X axis is
        // used instead.
        Vec3 side = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.m_82556_() < 1.0E-8D) {
            side = forward.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }
        side = side.m_82541_();
        // side, up and forward form an orthonormal basis, so offsets along side and up stay
        // perpendicular to the shot.
        Vec3 up = side.m_82537_(forward).m_82541_();
        // Example: sizes 0.6, 1.8, 0.6 give sqrt(3.96) ≈ 1.99, so the radius is about 0.995.
        double targetRadius = 0.5D * Math.sqrt(
                targetBox.m_82362_() * targetBox.m_82362_()
                        + targetBox.m_82376_() * targetBox.m_82376_()
                        + targetBox.m_82385_() * targetBox.m_82385_());
        double safeClearance = Double.isFinite(clearance) ? Math.max(0.0D, clearance) : 0.0D;
        // With that radius, idealAim at the m_82399_ point and no clearance, the miss distance
        // ranges from about 1.845 to 3.345.
        double distance = targetRadius
                + idealAim.m_82554_(targetBox.m_82399_())
                + safeClearance
                + 0.85D
                + random.m_188500_() * 1.5D;
        // A uniform angle spreads misses evenly around the circle of that radius.
        double angle = random.m_188500_() * Math.PI * 2.0D;
        return idealAim
                .m_82549_(side.m_82490_(Math.cos(angle) * distance))
                .m_82549_(up.m_82490_(Math.sin(angle) * distance));
    }

    // Rotates the velocity by the rotation that takes fromDirection onto toDirection (Rodrigues' formula)
    public static Vec3 rotateVelocity(Vec3 initialVelocity, Vec3 fromDirection, Vec3 toDirection) {
        Vec3 from = fromDirection.m_82541_();
        Vec3 to = toDirection.m_82541_();
        double cosine = Math.max(-1.0D, Math.min(1.0D, from.m_82526_(to)));
        // Directions already within about 0.08 degrees of each other, or a zero velocity, leave
        // the input unchanged.
        if (cosine > 0.999999D || initialVelocity.m_82556_() == 0.0D) {
            return initialVelocity;
        }
        // Opposite directions give a near-zero cross product, so any perpendicular axis serves for
        // the half-turn.
        Vec3 axis = from.m_82537_(to);
        if (axis.m_82556_() < 1.0E-10D) {
            axis = from.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
            if (axis.m_82556_() < 1.0E-10D) {
                axis = from.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
            }
        }
        axis = axis.m_82541_();
        // The angle between unit vectors lies in [0, π], so the non-negative root is the correct
        // sine.
        double sine = Math.sqrt(Math.max(0.0D, 1.0D - cosine * cosine));
        return initialVelocity.m_82490_(cosine)
                .m_82549_(axis.m_82537_(initialVelocity).m_82490_(sine))
                .m_82549_(axis.m_82490_(axis.m_82526_(initialVelocity) * (1.0D - cosine)));
    }

    private AiAimAccuracy() {}
}
