/*
 * A mutable particle that moves by simple per-step integration and is coloured by blending two
 * packed colours over its lifetime. update advances it by one time step and reports whether it is
 * still alive, and currentColor gives the blended colour for its current age.
 */
package org.com.bunkercore.screen.talent;

public class TalentUiParticle {
    public float x, y;
    public float vx, vy;
    public float life;
    public float maxLife;
    public float size;
    public float gravity;
    public int colorFrom;
    public int colorTo;
    public float sizeDecay;

    public TalentUiParticle(float x, float y, float vx, float vy,
            float life, float size, float gravity,
            int colorFrom, int colorTo, float sizeDecay) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.life = life;
        // maxLife keeps the starting life so currentColor can measure progress against it.
        this.maxLife = life;
        this.size = size;
        this.gravity = gravity;
        this.colorFrom = colorFrom;
        this.colorTo = colorTo;
        this.sizeDecay = sizeDecay;
    }

    /**
     * Position moves with the old velocity before gravity changes vy. The particle dies once life
     * reaches zero or size falls to 0.05 or below; for example, size 1.0 with sizeDecay -2 dies
     * after 0.475 s.
     */
    public boolean update(float deltaSeconds) {
        x += vx * deltaSeconds;
        y += vy * deltaSeconds;
        vy += gravity * deltaSeconds;
        size += sizeDecay * deltaSeconds;
        life -= deltaSeconds;
        return life > 0f && size > 0.05f;
    }

    public int currentColor() {
        // t runs from 0 at spawn to 1 when life reaches zero. A maxLife of zero or less skips the
        // division and gives the end colour.
        float t = maxLife > 0f ? 1f - (life / maxLife) : 1f;
        return lerpColor(colorFrom, colorTo, t);
    }

    /**
     * t is clamped to the range 0 to 1, and each byte is interpolated separately and truncated:
     * 0xFF toward 0x00 at t = 0.5 gives 127.
     */
    public static int lerpColor(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int aa = (a >> 24) & 0xFF;
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int ba = (b >> 24) & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int ca = (int) (aa + (ba - aa) * t);
        int cr = (int) (ar + (br - ar) * t);
        int cg = (int) (ag + (bg - ag) * t);
        int cb = (int) (ab + (bb - ab) * t);
        return (ca << 24) | (cr << 16) | (cg << 8) | cb;
    }
}
