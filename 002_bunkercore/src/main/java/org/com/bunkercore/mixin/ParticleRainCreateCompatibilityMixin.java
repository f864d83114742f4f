/*
 * Stops rain mod particles that need sky access from spawning where
 * CreateCompat.canSpawnWeatherParticleFloorToInt refuses the position. In tickSkyFX and
 * tickSurfaceFX, an injection at a field access stores the check for the current x, y and z in a
 * shared boolean. The enabled flag read later in the same call is then combined with it. In
 * tickBlockFX, the check runs directly on each spawn call and each StreakParticle construction.
 */
package org.com.bunkercore.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;

import forge.fun.qu_an.minecraft.asyncparticles.client.compat.create.CreateCompat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pigcart.particlerain.config.ParticleData;
import pigcart.particlerain.config.Whitelist;
import pigcart.particlerain.particle.StreakParticle;

@Pseudo
@Mixin(targets = "pigcart.particlerain.ParticleSpawner", remap = false)
public abstract class ParticleRainCreateCompatibilityMixin {
    /**
     * Fires at the read of doSpawnHeightLimit and captures the float locals x, y and z.
     */
    @Inject(method = "tickSkyFX", at = @At(value = "FIELD", target = "Lpigcart/particlerain/config/ConfigData$CompatibilityOptions;doSpawnHeightLimit:Z"))
    private static void bunkercore$sky(ClientLevel level, Vec3 origin, CallbackInfo callback, @Local(name = "x") float x, @Local(name = "y") float y, @Local(name = "z") float z, @Share("bunkercore$canSpawn") LocalBooleanRef status) {
        status.set(CreateCompat.canSpawnWeatherParticleFloorToInt(level, x, y, z));
    }

    /**
     * Fires at the first access of heightmapPos; here x, y and z are double locals.
     */
    @Inject(method = "tickSurfaceFX", at = @At(value = "FIELD", target = "Lpigcart/particlerain/ParticleSpawner;heightmapPos:Lnet/minecraft/core/BlockPos$MutableBlockPos;", ordinal = 0))
    private static void bunkercore$surface(ClientLevel level, Vec3 origin, CallbackInfo callback, @Local(name = "x") double x, @Local(name = "y") double y, @Local(name = "z") double z, @Share("bunkercore$canSpawn") LocalBooleanRef status) {
        status.set(CreateCompat.canSpawnWeatherParticleFloorToInt(level, x, y, z));
    }

    @ModifyExpressionValue(method = {"tickSurfaceFX", "tickSkyFX"}, at = @At(value = "FIELD", target = "Lpigcart/particlerain/config/ParticleData;enabled:Ljava/lang/Boolean;"))
    private static Boolean bunkercore$enabled(Boolean enabled, @Local ParticleData data, @Share("bunkercore$canSpawn") LocalBooleanRef status) {
        // Example: when needsSkyAccess is false the flag passes unchanged; when it is true and the
        // check failed, the result is false.
        return enabled && (!data.needsSkyAccess || status.get());
    }

    @WrapWithCondition(method = "tickBlockFX", at = @At(value = "INVOKE", target = "Lpigcart/particlerain/config/ParticleData$ParticleStyle;spawn(Lnet/minecraft/client/multiplayer/ClientLevel;DDDLpigcart/particlerain/config/ParticleData;)V"))
    private static boolean bunkercore$block(ParticleData.ParticleStyle style, ClientLevel level, double x, double y, double z, ParticleData data) {
        // Returning false skips the spawn call entirely.
        return !data.needsSkyAccess || CreateCompat.canSpawnWeatherParticleFloorToInt(level, x, y, z);
    }

    @WrapOperation(method = "tickBlockFX", at = @At(value = "NEW", target = "(Lnet/minecraft/client/multiplayer/ClientLevel;DDDLnet/minecraft/core/Direction;Lpigcart/particlerain/config/Whitelist$BlockList;)Lpigcart/particlerain/particle/StreakParticle;"))
    private static StreakParticle bunkercore$streak(ClientLevel level, double x, double y, double z, Direction side, Whitelist.BlockList blockList, Operation<StreakParticle> original, @Local(ordinal = 0) ParticleData data) {
        // When blocked, null is returned in place of a new StreakParticle; otherwise the
        // constructor runs with the original arguments.
        return data.needsSkyAccess && !CreateCompat.canSpawnWeatherParticleFloorToInt(level, x, y, z) ? null : original.call(new Object[]{level, x, y, z, side, blockList});
    }
}
