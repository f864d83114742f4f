// Stand-in for Minecraft's ProjectileUtil (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() { }

    /** What the entity's next move would hit: the nearest entity whose box the swept box touches, else a miss. */
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> canHit) {
        Vec3 motion = projectile.m_20184_();
        Vec3 from = projectile.m_20182_();
        Vec3 to = from.m_82549_(motion);
        AABB swept = projectile.m_20191_().m_82369_(motion).m_82400_(1.0);
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity e : projectile.m_9236_().getEntities(projectile, swept, canHit)) {
            double d = from.m_82557_(e.m_20182_());
            if (d < best) {
                best = d;
                nearest = e;
            }
        }
        if (nearest != null) return new EntityHitResult(nearest);
        // Never reports a block: unlike Minecraft, which clips the move against blocks first and
        // returns that hit, walls are seen here only as a miss.
        return BlockHitResult.miss(to, Direction.m_122366_(motion.f_82479_, motion.f_82480_, motion.f_82481_), BlockPos.m_274446_(to));
    }

    /** A new arrow from the shooter; its base damage grows with the draw velocity. */
    public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack ammo, float velocity) {
        Arrow arrow = new Arrow(shooter.m_9236_(), shooter);
        arrow.setBaseDamage(velocity * 2.0F + shooter.m_217043_().m_188583_() * 0.25);
        return arrow;
    }
}
