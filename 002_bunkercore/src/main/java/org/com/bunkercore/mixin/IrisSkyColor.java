package org.com.bunkercore.mixin;

import org.com.bunkercore.client.SkyColorResolver;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.CommonUniforms", remap = false)
public class IrisSkyColor {

    // Keep this mixin optional in every environment.
    // We only alter Iris's sky color when the resolver supplies one.
    @Inject(
            method = "getSkyColor",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void getSkyColor(
            CallbackInfoReturnable<Vector3d> returnable
    ) {
        // If no routed renderer should influence Iris,
        // leave Iris's default sky-color logic completely untouched.
        if (!SkyColorResolver.shouldUseIrisColorInjection()) {
            return;
        }

        // When the resolver returns empty, no return value is set and Iris computes its color as
        // usual. The value is copied into a new Vector3d.
        SkyColorResolver.getSkyColor()
                .ifPresent(skyColor ->
                        returnable.setReturnValue(
                                new Vector3d(
                                        skyColor.x(),
                                        skyColor.y(),
                                        skyColor.z()
                                )
                        )
                );
    }
}
