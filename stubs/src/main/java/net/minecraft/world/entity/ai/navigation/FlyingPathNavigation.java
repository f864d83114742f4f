// Stand-in for Minecraft's FlyingPathNavigation (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.FlyNodeEvaluator;
import net.minecraft.world.level.pathfinder.PathFinder;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder m_5532_(int maxVisitedNodes) {
        this.f_26508_ = new FlyNodeEvaluator();
        this.f_26508_.m_77351_(true);
        return new PathFinder(this.f_26508_, maxVisitedNodes);
    }

    /**
     * Always true here; Minecraft says false for a passenger mob unless it floats in liquid.
     */
    @Override
    protected boolean m_7632_() { return true; }

    public void m_26440_(boolean canOpenDoors) { this.f_26508_.setCanOpenDoors(canOpenDoors); }
    public void m_26443_(boolean canPassDoors) { this.f_26508_.m_77351_(canPassDoors); }
}
