/*
 * Declares an optional mixin on a class named only by string, without remapping, and adds no
 * members.
 */
package org.com.bunkercore.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com.overlast.cap.PlayerSystems", remap = false)
public abstract class OverlastRespawnFoodMixin {

}
