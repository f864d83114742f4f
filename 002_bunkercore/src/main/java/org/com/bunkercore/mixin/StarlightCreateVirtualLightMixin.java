/*
 * Changes the second boolean argument of Starlight's BlockStarLightEngine.initNibble at method
 * entry, keeping it true if it already is and also setting it true when the engine's world is a
 * Create VirtualRenderWorld or a subclass, found by walking the class hierarchy by name.
 */
package org.com.bunkercore.mixin;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * 让 Starlight 在 Create 虚拟世界中总是初始化光照存储。
 */
@Pseudo
@Mixin(targets = "ca.spottedleaf.starlight.common.light.BlockStarLightEngine", remap = false)
public abstract class StarlightCreateVirtualLightMixin {
    /**
     * 当所属世界是 Create 的 VirtualRenderWorld（或其子类）时，把 initNibble 的第二个布尔参数强制为 true。
     */
    @ModifyVariable(
            method = "initNibble(IIIZZ)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1
    )
    private boolean bunkercore$initializeVirtualNibble(boolean minLightSection) {
        if (minLightSection) {
            return true;
        }
        // The world comes from the StarlightWorldAccess accessor; a null world skips the loop and
        // yields false.
        Level world = ((StarlightWorldAccess) this).bunkercore$lightingWorld();
        for (Class<?> type = world == null ? null : world.getClass(); type != null; type = type.getSuperclass()) {
            // Matching by class name needs no compile-time Create dependency, and a subclass
            // matches once the loop climbs to VirtualRenderWorld.
            if (type.getName().equals("com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld")) {
                return true;
            }
        }
        return false;
    }
}
