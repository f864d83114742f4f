/*
 * Exposes ThrowableProjectile's getGravity through the solsanor$gravity invoker so other code can
 * read a projectile's gravity.
 */
package com.solsanor.mixin;

import net.minecraft.world.entity.projectile.ThrowableProjectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ThrowableProjectile.class)
public interface ThrowableProjectileGravityAccessor {
    @Invoker("getGravity")
    float solsanor$gravity();
}
