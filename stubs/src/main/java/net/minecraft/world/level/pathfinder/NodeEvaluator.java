// Stand-in for Minecraft's NodeEvaluator (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public abstract class NodeEvaluator {
    protected PathNavigationRegion region;
    protected Mob mob;
    protected int entityWidth;
    protected int f_77316_;
    protected int entityDepth;
    protected boolean canPassDoors;
    protected boolean canOpenDoors;
    protected boolean canFloat;
    protected boolean extraAbilityFlag;

    /** Takes the mob's size before a search. */
    public void m_6028_(PathNavigationRegion level, Mob mob) {
        // Minecraft's prepare also clears the evaluator's cache of nodes; this stub keeps no node
        // cache, so only the region, the mob and the mob's size are set.
        this.region = level;
        this.mob = mob;
        this.entityWidth = (int) Math.floor(mob.m_20205_() + 1.0F);
        this.f_77316_ = (int) Math.floor(mob.m_20206_() + 1.0F);
        this.entityDepth = (int) Math.floor(mob.m_20205_() + 1.0F);
    }

    public void done() {
        this.region = null;
        this.mob = null;
    }


    public void m_77351_(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }
    public boolean m_77361_() { return canPassDoors; }
    public boolean m_77360_() { return canOpenDoors; }
    public boolean m_77357_() { return canFloat; }
    public boolean m_255100_() { return extraAbilityFlag; }
}
