/*
 * Exposes static getter and setter accessors for the lastApplied field of BlendMode.
 */
package org.com.bunkercore.mixin;

import com.mojang.blaze3d.shaders.BlendMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessors for BlendMode's static last-applied blend cache.
 */
@Mixin(BlendMode.class)
public interface SkyBlendStateAccess {
    @Accessor("lastApplied")
    static BlendMode bunkercore$getLastApplied() {
        // Mixin replaces this body; the throw runs only if the accessor is not applied.
        throw new AssertionError();
    }

    @Accessor("lastApplied")
    static void bunkercore$setLastApplied(BlendMode blendMode) {
        throw new AssertionError();
    }
}
