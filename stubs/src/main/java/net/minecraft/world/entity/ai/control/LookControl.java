// Stand-in for Minecraft's LookControl (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    protected double lookX, lookY, lookZ;
    protected int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Both speed limits are ignored here, and tick points the head straight at the target;
     * Minecraft turns it by at most those degrees per tick.
     */
    public void m_24950_(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        lookX = x;
        lookY = y;
        lookZ = z;
        lookAtCooldown = 2;
    }

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void m_148051_(Entity entity) { m_24960_(entity, 10.0F, 40.0F); }

    public void m_24964_(Vec3 pos) { m_24950_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 10.0F, 40.0F); }

    /** Turns the head toward the look target while one is set. */
    public void tick() {
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = lookX - mob.m_20185_();
        double dy = lookY - mob.m_20188_();
        double dz = lookZ - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        mob.m_5616_((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
        mob.m_146926_((float) -(Math.atan2(dy, horizontal) * (180.0 / Math.PI)));
    }
}
