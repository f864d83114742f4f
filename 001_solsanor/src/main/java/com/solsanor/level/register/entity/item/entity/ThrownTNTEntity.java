/*
 * Subclass of PrimedTnt that is built at the thrower's feet and then launched by shoot. shoot sets
 * both the motion and the facing from one direction vector, and everything after launch is left to
 * PrimedTnt.
 */
package com.solsanor.level.register.entity.item.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Primed TNT thrown by a mob. It keeps the vanilla TNT type, fuse and explosion; the only
 * addition is shoot, which launches it like a projectile. The owner is the thrower, so explosion
 * handlers can tell zombie TNT apart.
 */
public class ThrownTNTEntity extends PrimedTnt {

    public ThrownTNTEntity(Level level, LivingEntity owner) {
        // Starts at the owner's feet; callers move it to the throwing hand before shooting.
        super(level, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner);
    }

    /**
     * Replaces the motion with (x, y, z) normalised, spread by 0.0075 × inaccuracy per axis and
     * scaled to velocity, and turns the entity to face along it. Gravity and drag stay those of
     * primed TNT, so the flight is an arc.
     */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // The spread is added after normalising but before scaling, so it grows with velocity.
        // With inaccuracy 0 the motion is exactly the unit direction times velocity: (3, 0, 4) at
        // velocity 2 gives (1.2, 0, 1.6).
        Vec3 motion = new Vec3(x, y, z).m_82541_()
                .m_82520_(this.f_19796_.m_188583_() * 0.0075D * inaccuracy,
                        this.f_19796_.m_188583_() * 0.0075D * inaccuracy,
                        this.f_19796_.m_188583_() * 0.0075D * inaccuracy)
                .m_82490_(velocity);
        this.m_20256_(motion);
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        // Angles are in degrees, from atan2(x, z) and atan2(y, horizontal length). Motion (1.2, 0,
        // 1.6) gives a first angle of about 36.9 and a second of 0.
        this.m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * (180.0D / Math.PI)));
        this.m_146926_((float) (Math.atan2(motion.f_82480_, horizontal) * (180.0D / Math.PI)));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }
}
