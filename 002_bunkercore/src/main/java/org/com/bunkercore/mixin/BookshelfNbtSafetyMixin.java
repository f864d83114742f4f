/*
 * Replaces the Map<String, Tag> field f_128329_ of every CompoundTag, at the end of each
 * constructor, with whatever BookshelfNbtSafety.protect returns for it.
 */
package org.com.bunkercore.mixin;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.com.bunkercore.compat.BookshelfNbtSafety;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CompoundTag.class)
public abstract class BookshelfNbtSafetyMixin {

    @Shadow @Final @Mutable
    private Map<String, Tag> f_128329_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void bunkercore$protectNbtMap(CallbackInfo ci) {
        f_128329_ = BookshelfNbtSafety.protect(f_128329_);
    }
}
