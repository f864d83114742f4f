// Stand-in for Minecraft's ThrowableProjectile (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    @Override
    protected void m_8097_() { }

    protected float getGravity() { return 0.03F; }

    /** Flies one step: hits what the move crosses, else moves, slows and falls. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
            if (m_213877_()) return;
        }
        // Moves with collision; Minecraft's ThrowableProjectile instead sets the position straight
        // to old position plus motion, leaving collisions to the hit test.
        m_6478_(MoverType.SELF, m_20184_());
        m_37283_();
        float drag = m_20069_() ? 0.8F : 0.99F;
        m_20256_(m_20184_().m_82490_(drag));
        if (!isNoGravity()) m_20256_(m_20184_().m_82520_(0.0, -getGravity(), 0.0));
    }
}
