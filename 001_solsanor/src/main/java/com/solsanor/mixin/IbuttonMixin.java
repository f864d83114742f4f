/*
 * Accessor mixin that lets callers replace a Button's onPress handler after construction.
 */
package com.solsanor.mixin;

import net.minecraft.client.gui.components.Button;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Button.class)
public interface IbuttonMixin {
    @Accessor("onPress")
    @Mutable
    void setOnPress(Button.OnPress onPress);
}
