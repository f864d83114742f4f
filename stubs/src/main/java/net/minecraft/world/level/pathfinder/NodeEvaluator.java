// Stand-in for Minecraft's NodeEvaluator (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public abstract class NodeEvaluator {
    protected PathNavigationRegion f_77312_;
    protected Mob f_77313_;
    protected int f_77315_;
    protected int f_77316_;
    protected int f_77317_;
    protected boolean f_77318_;
    protected boolean f_77319_;
    protected boolean f_77320_;
    protected boolean f_255614_;

    /** Takes the mob's size before a search. */
    public void m_6028_(PathNavigationRegion level, Mob mob) {
        this.f_77312_ = level;
        this.f_77313_ = mob;
        this.f_77315_ = (int) Math.floor(mob.m_20205_() + 1.0F);
        this.f_77316_ = (int) Math.floor(mob.m_20206_() + 1.0F);
        this.f_77317_ = (int) Math.floor(mob.m_20205_() + 1.0F);
    }

    public void m_6802_() {
        this.f_77312_ = null;
        this.f_77313_ = null;
    }


    public void m_77351_(boolean canPassDoors) { this.f_77318_ = canPassDoors; }
    public void m_77355_(boolean canOpenDoors) { this.f_77319_ = canOpenDoors; }
    public void m_77358_(boolean canFloat) { this.f_77320_ = canFloat; }
    public boolean m_77361_() { return f_77318_; }
    public boolean m_77360_() { return f_77319_; }
    public boolean m_77357_() { return f_77320_; }
    public boolean m_255100_() { return f_255614_; }
}
