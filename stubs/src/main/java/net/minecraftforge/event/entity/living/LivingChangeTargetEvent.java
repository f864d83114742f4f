// Stand-in for Forge's LivingChangeTargetEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a mob picks a new target. */
@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    /**
     * Final here, unlike Forge, where setNewTarget can replace it.
     */
    private final LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    public LivingEntity getNewTarget() { return newTarget; }
}
