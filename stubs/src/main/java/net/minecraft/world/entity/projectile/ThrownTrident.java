// Stand-in for Minecraft's ThrownTrident (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    private static final EntityType<ThrownTrident> TYPE = new EntityType<>("trident", ThrownTrident::new, MobCategory.MISC, EntityDimensions.m_20398_(0.5F, 0.5F));

    private ItemStack tridentItem = ItemStack.f_41583_;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity shooter, ItemStack stack) {
        super(TYPE, shooter, level);
        this.tridentItem = stack.m_41777_();
        // Damage here still scales with speed and hits remove it; Minecraft's trident deals a flat
        // 8 and bounces back.
        setBaseDamage(8.0);
    }

}
