package org.com.bunkercore.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraftforge.common.MinecraftForge;

import org.com.bunkercore.registry.build.BunkerCoreGoalInitEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives listeners a chance to add goals to every Mob after its own registration.
 */
@Mixin(Mob.class)
public class BunkerCoreMobMixin {

    /**
     * TAIL makes sure the goals the Mob registers itself are already present when the event fires.
     */
    @Inject(method = "registerGoals", at = @At("TAIL"))
    public void registerGoals(CallbackInfo ci) {
        Mob mob = ((Mob) (Object) this);
        GoalSelector goals = mob.f_21345_;
        BunkerCoreGoalInitEvent initEvent = new BunkerCoreGoalInitEvent(mob, goals);
        MinecraftForge.EVENT_BUS.post(
                initEvent
        );
    }
}
