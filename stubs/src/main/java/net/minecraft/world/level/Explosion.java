// Stand-in for Minecraft's Explosion (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * An explosion at a point. explode picks the entities within twice the radius, posts Forge's
 * ExplosionEvent.Detonate (listeners may take entities off the list), hurts those left by
 * distance, and, when it may break blocks, turns into air every block within the radius whose
 * hardness (0 or more) does not exceed what the blast has left at that distance.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean breaksBlocks;
    private final List<Entity> affected = new ArrayList<>();
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    public void explode() {
        Vec3 centre = getPosition();
        double reach = radius * 2.0D;
        affected.clear();
        for (Entity entity : level.getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), e -> true)) {
            if (entity.m_20182_().m_82554_(centre) <= reach) affected.add(entity);
        }
        toBlow.clear();
        if (breaksBlocks) {
            int r = (int) Math.ceil(radius);
            BlockPos middle = BlockPos.m_274561_(x, y, z);
            for (BlockPos pos : BlockPos.m_121940_(middle.m_7918_(-r, -r, -r), middle.m_7918_(r, r, r))) {
                double d = Vec3.m_82512_(pos).m_82554_(centre);
                BlockState state = level.m_8055_(pos);
                float hardness = state.m_60800_(level, pos);
                // Minecraft casts rays weakened by blast resistance instead of this hardness test
                // and breaks blocks, with drops, in finalizeExplosion; here they become air at
                // once without drops.
                if (d <= radius && !state.m_60795_() && state.m_60819_().m_76178_() && hardness >= 0.0F
                        && hardness <= radius * (1.0D - d / radius) * 3.0D) {
                    toBlow.add(pos);
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, affected));
        for (Entity entity : affected) {
            double impact = 1.0D - entity.m_20182_().m_82554_(centre) / reach;
            // Minecraft also scales impact by how much of the entity the blast can see and pushes
            // it back; here neither happens.
            float damage = (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D);
            entity.m_6469_(level.m_269111_().m_269036_(source, m_253049_()), damage);
        }
        for (BlockPos pos : toBlow) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public List<Entity> getAffectedEntities() { return affected; }


    /** Who is behind the explosion: a TNT's owner, a living source itself, a projectile's owner. */
    public Entity m_253049_() {
        if (source instanceof PrimedTnt tnt) return tnt.m_19749_();
        if (source instanceof LivingEntity) return source;
        if (source instanceof Projectile projectile) return projectile.m_19749_();
        return null;
    }

    public Vec3 getPosition() { return new Vec3(x, y, z); }
}
