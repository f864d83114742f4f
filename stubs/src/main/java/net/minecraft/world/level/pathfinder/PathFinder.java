// Stand-in for Minecraft's PathFinder (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /**
     * The stand-in has no terrain search: the path is the straight line of block steps toward the nearest
     * target, cut at the range, at the visited-node budget and before the first step where the mob's body would
     * collide with a block; it reaches when its end is within accuracy.
     */
    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
        // Only prepare and done touch the evaluator, so its door, float and size settings never
        // shape the steps, unlike Minecraft, where the evaluator supplies every candidate node.
        nodeEvaluator.m_6028_(region, mob);
        try {
            BlockPos start = mob.m_20183_();
            BlockPos target = null;
            for (BlockPos t : targets) {
                if (target == null || start.m_123331_(t) < start.m_123331_(target)) target = t;
            }
            if (target == null) return null;
            List<Node> nodes = new ArrayList<>();
            int x = start.m_123341_(), y = start.m_123342_(), z = start.m_123343_();
            int budget = (int) (maxVisitedNodes * searchDepthMultiplier);
            float walked = 0.0F;
            Node first = new Node(x, y, z);
            first.f_77282_ = BlockPathTypes.WALKABLE;
            nodes.add(first);
            while ((x != target.m_123341_() || y != target.m_123342_() || z != target.m_123343_()) && nodes.size() < budget) {
                // Every axis moves at once, so (0,0,0) toward (3,1,2) passes (1,1,1), then
                // (2,1,2), then (3,1,2).
                x += Integer.signum(target.m_123341_() - x);
                y += Integer.signum(target.m_123342_() - y);
                z += Integer.signum(target.m_123343_() - z);
                Node node = new Node(x, y, z);
                walked += node.distanceTo(nodes.get(nodes.size() - 1));
                if (walked > maxRange) break;
                if (blocked(mob, x, y, z)) break;
                node.f_77280_ = walked;
                node.f_77282_ = BlockPathTypes.WALKABLE;
                nodes.add(node);
            }
            Node end = nodes.get(nodes.size() - 1);
            boolean reached = end.m_77288_().manhattanDistance(target) <= accuracy;
            return new Path(nodes, target, reached);
        } finally {
            nodeEvaluator.done();
        }
    }

    /** The mob's box standing centred on that block collides with a block. */
    private static boolean blocked(Mob mob, int x, int y, int z) {
        net.minecraft.world.phys.AABB box = mob.m_20191_();
        return mob.m_9236_() != null && !mob.m_9236_().m_45772_(
                box.m_82386_(x + 0.5 - mob.m_20185_(), y - mob.m_20186_(), z + 0.5 - mob.m_20189_()));
    }
}
