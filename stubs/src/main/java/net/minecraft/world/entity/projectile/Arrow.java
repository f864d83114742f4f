// Stand-in for Minecraft's Arrow (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    private static final EntityType<Arrow> TYPE = new EntityType<>("arrow", Arrow::new, MobCategory.MISC, EntityDimensions.m_20398_(0.5F, 0.5F));

    private final Set<MobEffectInstance> effects = new LinkedHashSet<>();

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, LivingEntity shooter) {
        super(TYPE, shooter, level);
    }

    public void m_36870_(MobEffectInstance effect) { effects.add(effect); }

    @Override
    protected void m_7761_(LivingEntity target) {
        super.m_7761_(target);
        // Applies only the effects added through m_36870_; Minecraft's Arrow also applies its
        // potion's effects at an eighth of their duration.
        for (MobEffectInstance effect : effects) target.m_147207_(new MobEffectInstance(effect), m_150173_());
    }
}
