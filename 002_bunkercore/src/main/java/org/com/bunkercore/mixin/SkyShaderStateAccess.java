/*
 * Mixin accessors for the static lastProgramId and lastAppliedShader fields of ShaderInstance, a
 * getter and a setter for each, so other code can read the current shader binding and write it
 * back.
 */
package org.com.bunkercore.mixin;

import net.minecraft.client.renderer.ShaderInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 暴露 ShaderInstance 的静态 shader 绑定状态，供天空渲染读取和恢复。
 */
@Mixin(ShaderInstance.class)
public interface SkyShaderStateAccess {
    @Accessor("lastProgramId")
    static int bunkercore$getLastProgramId() {
        // Mixin supplies the real bodies when the accessor is applied, so these throws only run if
        // the interface was never applied.
        throw new AssertionError();
    }

    @Accessor("lastProgramId")
    static void bunkercore$setLastProgramId(int programId) {
        throw new AssertionError();
    }

    @Accessor("lastAppliedShader")
    static ShaderInstance bunkercore$getLastAppliedShader() {
        throw new AssertionError();
    }

    @Accessor("lastAppliedShader")
    static void bunkercore$setLastAppliedShader(ShaderInstance shader) {
        throw new AssertionError();
    }
}
