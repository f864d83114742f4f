// Stand-in for Minecraft's PathNavigation (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level level;
    protected Path f_26496_;
    protected double speedModifier;
    protected int tickCount;
    protected NodeEvaluator f_26508_;
    protected BlockPos f_26509_;
    protected int f_26510_;
    protected float f_26511_ = 1.0F;
    private final PathFinder pathFinder;
    private int lastProgressTick;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.level = level;
        this.pathFinder = this.m_5532_(Math.max(16, (int) (followRange() * 16.0)));
    }

    protected abstract PathFinder m_5532_(int maxVisitedNodes);

    protected abstract boolean m_7632_();

    /**
     * Always true here; Minecraft accepts a spot only when the block beneath it is solid.
     */
    public boolean m_6342_(BlockPos pos) { return true; }

    public NodeEvaluator m_26575_() { return f_26508_; }
    public boolean m_26576_() { return f_26508_.m_77357_(); }
    public void m_7008_(boolean canFloat) { f_26508_.setCanFloat(canFloat); }

    // path creation
    public Path m_7864_(BlockPos pos, int accuracy) { return m_148222_(ImmutableSet.of(pos), 8, false, accuracy, followRange()); }
    public Path m_6570_(Entity entity, int accuracy) { return m_148222_(ImmutableSet.of(entity.m_20183_()), 16, true, accuracy, followRange()); }
    public Path m_26548_(Set<BlockPos> targets, int accuracy) { return m_148222_(targets, 8, false, accuracy, followRange()); }

    /** The mob's follow range; 16 blocks for mobs without that attribute. */
    private float followRange() {
        return f_26494_.m_21204_().m_22171_(Attributes.f_22277_) ? (float) f_26494_.m_21133_(Attributes.f_22277_) : 16.0F;
    }

    protected Path m_148222_(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) {
        if (targets.isEmpty() || !m_7632_()) return null;
        if (f_26496_ != null && !f_26496_.m_77392_() && targets.contains(f_26509_)) return f_26496_;
        // No region of nearby blocks is built here, so the path finder gets null where Minecraft
        // passes a copied region.
        Path path = pathFinder.findPath(null, f_26494_, targets, followRange, accuracy, f_26511_);
        if (path != null && path.m_77406_() != null) {
            f_26509_ = path.m_77406_();
            f_26510_ = accuracy;
        }
        return path;
    }

    // moving
    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed);
    }

    public boolean m_5624_(Entity entity, double speed) {
        Path path = m_6570_(entity, 1);
        return path != null && m_26536_(path, speed);
    }

    public boolean m_26536_(Path path, double speed) {
        if (path == null) {
            f_26496_ = null;
            return false;
        }
        f_26496_ = path;
        m_26565_();
        if (path.m_77398_() == 0) return false;
        speedModifier = speed;
        return true;
    }

    /** Restarts the stuck check for a new path. */
    private void m_26565_() { lastProgressTick = tickCount; }

    public Path m_26570_() { return f_26496_; }
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }
    public void m_26573_() { f_26496_ = null; }

    /** Advances along the held path and hands the next node to the mob's move control. */
    public void tick() {
        ++tickCount;
        if (m_26571_()) return;
        Vec3 next = f_26496_.getNextEntityPos(f_26494_);
        double dx = next.f_82479_ - f_26494_.m_20185_(), dz = next.f_82481_ - f_26494_.m_20189_();
        // A node counts as reached within half a block across and one block up or down; in
        // Minecraft the reach distance depends on the mob's width.
        if (dx * dx + dz * dz < 0.25 && Math.abs(next.f_82480_ - f_26494_.m_20186_()) < 1.0) {
            f_26496_.advance();
            m_26565_();
            if (m_26571_()) return;
            next = f_26496_.getNextEntityPos(f_26494_);
        }
        // Minecraft checks every 100 ticks whether the mob moved and also times out slow
        // waypoints.
        if (tickCount - lastProgressTick > 100) {
            m_26573_();
            return;
        }
        f_26494_.m_21566_().m_6849_(next.f_82479_, next.f_82480_, next.f_82481_, speedModifier);
    }
}
