// Stand-in for Forge's CriticalHitEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    /**
     * Final here, unlike Forge, where setDamageModifier can change it.
     */
    private final float damageModifier;

    public CriticalHitEvent(Player player, Entity target, float damageModifier) {
        super(player);
        this.target = target;
        this.damageModifier = damageModifier;
    }

    public Entity getTarget() { return target; }

    public float getDamageModifier() { return damageModifier; }
}
