// Stand-in for Minecraft's JumpControl (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    protected boolean jumping;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24901_() { jumping = true; }

    public void tick() {
        mob.m_6862_(jumping);
        jumping = false;
    }
}
