// Stand-in for Minecraft's Path (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final float distToTarget;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
        // This is the straight-line distance, from the square root of the squared distance, while
        // Minecraft uses the Manhattan distance from the last node to the target; an offset of
        // (3,4,0) gives 5 here and 7 there.
        this.distToTarget = nodes.isEmpty() ? Float.MAX_VALUE : (float) Math.sqrt(nodes.get(nodes.size() - 1).m_77288_().m_123331_(target));
    }

    public void advance() { ++nextNodeIndex; }
    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }
    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public Node m_77375_(int index) { return nodes.get(index); }
    public int m_77398_() { return nodes.size(); }
    public int m_77399_() { return nextNodeIndex; }
    public void m_77393_(int index) { this.nextNodeIndex = index; }
    public Vec3 getEntityPosAtNode(Entity entity, int index) {
        Node node = nodes.get(index);
        double w = (int) (entity.m_20205_() + 1.0F) * 0.5;
        return new Vec3(node.f_77271_ + w, node.f_77272_, node.f_77273_ + w);
    }
    public Vec3 getNextEntityPos(Entity entity) { return getEntityPosAtNode(entity, nextNodeIndex); }
    public boolean m_77403_() { return reached; }
    public BlockPos m_77406_() { return target; }
    public float m_77407_() { return distToTarget; }

    @Override
    public String toString() { return "Path(length=" + nodes.size() + ")"; }
}
