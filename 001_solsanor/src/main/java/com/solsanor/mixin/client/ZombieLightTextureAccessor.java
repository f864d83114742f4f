/*
 * Cast a LightTexture to this interface and call solsanor$lightTexture to get its lightTexture
 * DynamicTexture.
 */
package com.solsanor.mixin.client;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LightTexture.class)
public interface ZombieLightTextureAccessor {
    @Accessor("lightTexture")
    DynamicTexture solsanor$lightTexture();
}
