// Stand-in for Minecraft's Particle (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        // Fixed at 20 here; Minecraft picks a random lifetime.
        this.lifetime = 20;
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void m_107253_(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    public void m_107257_(int lifetime) { this.lifetime = lifetime; }

    public int m_107273_() { return lifetime; }

    /** One tick: ages the particle, moves it by its speed and removes it at the end of its life. */
    public void tick() {
        if (age++ >= lifetime) {
            m_107274_();
            return;
        }
        // Moves straight by its speed; Minecraft also applies gravity, friction and block
        // collision.
        x += xd;
        y += yd;
        z += zd;
    }

    public void m_107274_() { this.removed = true; }

    public boolean m_107276_() { return !removed; }
}
