// Stand-in for Minecraft's ThrownExperienceBottle (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownExperienceBottle extends ThrowableItemProjectile {
    private static final EntityType<ThrownExperienceBottle> TYPE = new EntityType<>("experiencebottle", ThrownExperienceBottle::new, MobCategory.MISC, EntityDimensions.m_20398_(0.25F, 0.25F));

    public ThrownExperienceBottle(EntityType<? extends ThrownExperienceBottle> type, Level level) {
        super(type, level);
    }

    public ThrownExperienceBottle(Level level, LivingEntity shooter) {
        super(TYPE, shooter, level);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Minecraft's bottle also drops experience orbs here on the server; this stub only removes
        // itself.
        if (!m_9236_().f_46443_) m_146870_();
    }
}
