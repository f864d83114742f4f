// Stand-in for Minecraft's ThrownEnderpearl (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    private static final EntityType<ThrownEnderpearl> TYPE = new EntityType<>("enderpearl", ThrownEnderpearl::new, MobCategory.MISC, EntityDimensions.m_20398_(0.25F, 0.25F));

    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    public ThrownEnderpearl(Level level, LivingEntity shooter) {
        super(TYPE, shooter, level);
    }

    /** Moves the owner to where the pearl landed. */
    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (m_9236_().f_46443_ || m_213877_()) return;
        Entity owner = m_19749_();
        if (owner != null && owner.m_6084_() && owner.m_9236_() == m_9236_()) {
            owner.m_8127_();
            owner.teleportTo(m_20185_(), m_20186_(), m_20189_());
            // Minecraft's pearl also deals 5 fall damage to the owner and may spawn an endermite;
            // this stub only moves it.
            owner.f_19789_ = 0.0F;
        }
        m_146870_();
    }
}
