// Stand-in for Minecraft's WalkAnimationState (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /** Advances the limb swing by the distance moved this tick. */
    public void update(float movement, float factor) {
        this.speed += (Math.min(movement * 4.0F, 1.0F) - this.speed) * factor;
        this.position += this.speed;
    }

    public float m_267731_() { return speed; }
    public float m_267756_() { return position; }
}
