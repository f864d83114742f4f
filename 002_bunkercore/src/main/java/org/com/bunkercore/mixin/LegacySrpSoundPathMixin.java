/*
 * Redirects a few sound paths in the "srparasites" namespace to alternate paths. It applies only
 * when the returned path is missing from the client's resources and the alternate is present.
 */
package org.com.bunkercore.mixin;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Sound.class)
public abstract class LegacySrpSoundPathMixin {

    /**
     * Each key is a path to check and its value is the alternate. The pairs run both ways, for
     * example sounds/ancient.ogg to sounds/misc/ancient.ogg but sounds/misc/biome_heart.ogg to
     * sounds/biome_heart.ogg.
     */
    @Unique
    private static final Map<String, String> bunkercore$movedSounds = Map.of(
            "sounds/adapted/tozoon/special.ogg",
            "sounds/mob/adapted/tozoon/special.ogg",
            "sounds/mob/crude/flesh/infected_melting.ogg",
            "sounds/mob/crude/moving_flesh/infected_melting.ogg",
            "sounds/ancient.ogg",
            "sounds/misc/ancient.ogg",
            "sounds/misc/biome_heart.ogg",
            "sounds/biome_heart.ogg"
    );

    @Inject(method = "getPath", at = @At("RETURN"), cancellable = true)
    private void bunkercore$resolveMovedSound(CallbackInfoReturnable<ResourceLocation> cir) {
        ResourceLocation path = cir.getReturnValue();

        if (!path.m_135827_().equals("srparasites")) {
            return;
        }

        String moved = bunkercore$movedSounds.get(path.m_135815_());

        if (moved == null) {
            return;
        }

        ResourceManager resources = Minecraft.m_91087_().m_91098_();

        // The original location wins whenever the resource manager finds it.
        if (resources.m_213713_(path).isPresent()) {
            return; // existing SRP resource still exists
        }

        ResourceLocation replacement =
                new ResourceLocation("srparasites", moved);

        // Example: if sounds/ancient.ogg is missing and sounds/misc/ancient.ogg exists, the new
        // location is returned; if neither exists, the original is kept.
        if (resources.m_213713_(replacement).isPresent()) {
            cir.setReturnValue(replacement);
        }
    }
}
