// Stand-in for Minecraft's DamageType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and the exhaustion it causes. */
public record DamageType(String msgId, float exhaustion) {
    /**
     * The game's types also hold scaling and effects.
     */
    public DamageType(String msgId) { this(msgId, 0.1F); }
}
