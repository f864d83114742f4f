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
     * The RETURN of Mob's constructor, which calls registerGoals: the goals the Mob registers itself are
     * already present when the event fires, also for mobs (such as Zombie) whose registerGoals skips Mob's.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    public void registerGoals(CallbackInfo ci) {
        Mob mob = ((Mob) (Object) this);
        GoalSelector goals = mob.f_21345_;
        BunkerCoreGoalInitEvent initEvent = new BunkerCoreGoalInitEvent(mob, goals);
        MinecraftForge.EVENT_BUS.post(
                initEvent
        );
    }
}
