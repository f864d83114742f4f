/*
 * Holds sky rendering state: two shader suppliers, an enable flag, a sky tint, a fog color and an
 * alpha multiplier, all changed through setters that return this for chaining.
 * shouldUseCustomRendering is true only when the flag is set and a sky shader can be obtained.
 * applyUniforms writes the current colors, plus timing values read from the Minecraft client, into
 * a given shader, or into the one RenderSystem currently holds. DEFAULT is a single shared
 * instance, so setters called on it change what every user of DEFAULT sees.
 */
package org.com.bunkercore.event;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Vector4f;

public class ISkyShaderInstance {

    public static final ISkyShaderInstance DEFAULT = new ISkyShaderInstance();

    private Supplier<ShaderInstance> skyShaderSupplier;
    private Supplier<ShaderInstance> nebulaShaderSupplier;
    private boolean hasEnable = true;

    private float skyR = 0.35f;
    private float skyG = 0.02f;
    private float skyB = 0.02f;
    private float fogR = 0.35f;
    private float fogG = 0.02f;
    private float fogB = 0.02f;
    private float fogA = 1.0f;

    private float alphaMult = 1.0f;

    public ISkyShaderInstance() {
        // Method references defer the lookup, so each getter call returns whatever ModShaders
        // holds at that moment, which is null until shader registration has run.
        this.skyShaderSupplier = ModShaders::getSkyShader;
        this.nebulaShaderSupplier = ModShaders::getNebulaShader;
    }

    public ISkyShaderInstance(Supplier<ShaderInstance> skyShaderSupplier,
                              Supplier<ShaderInstance> nebulaShaderSupplier) {
        this.skyShaderSupplier = skyShaderSupplier;
        this.nebulaShaderSupplier = nebulaShaderSupplier;
    }

    public ShaderInstance getSkyShader() {
        return skyShaderSupplier != null ? skyShaderSupplier.get() : null;
    }

    public ShaderInstance getNebulaShader() {
        return nebulaShaderSupplier != null ? nebulaShaderSupplier.get() : null;
    }

    public boolean shouldUseCustomRendering() {
        // False when the instance is disabled, or when the supplier is null or yields null, for
        // example before the shaders are registered.
        return hasEnable && getSkyShader() != null;
    }

    public boolean isHasEnable() {
        return hasEnable;
    }

    public ISkyShaderInstance setHasEnable(boolean hasEnable) {
        this.hasEnable = hasEnable;
        return this;
    }

    public void applyUniforms(ShaderInstance shader) {
        if (shader == null) return;

        Minecraft mc = Minecraft.m_91087_();
        // When that field is null, nothing is written and the shader keeps its previous values.
        if (mc.f_91073_ == null) return;

        float time = mc.f_91073_.m_46467_();
        float partialTick = mc.m_91296_();
        float dayTime = mc.f_91073_.m_46942_(partialTick);

        shader.m_173356_("GameTime").m_5985_(time * 0.05F);
        shader.m_173356_("TimeOfDay").m_5985_(dayTime);
        shader.m_173356_("PartialTick").m_5985_(partialTick);
        // Both time values are scaled by 0.05; with time 200 and partialTick 0.5, GameTime is 10
        // and TotalTime is 10.025.
        shader.m_173356_("TotalTime").m_5985_((time + partialTick) * 0.05F);

        shader.m_173356_("SkyTintColor").m_5889_(skyR, skyG, skyB);
        shader.m_173356_("FogColor").m_5805_(fogR, fogG, fogB, fogA);
        shader.m_173356_("AlphaMult").m_5985_(alphaMult);
    }

    public void applyUniforms() {
        applyUniforms(RenderSystem.getShader());
    }

    /**
     * Restores the field initializer values and the enable flag, but leaves both shader suppliers
     * untouched.
     */
    public void reset() {
        this.skyR = 0.35f;
        this.skyG = 0.02f;
        this.skyB = 0.02f;
        this.fogR = 0.35f;
        this.fogG = 0.02f;
        this.fogB = 0.02f;
        this.fogA = 1.0f;
        this.alphaMult = 1.0f;
        this.hasEnable = true;
    }

    public ISkyShaderInstance setSkyTintColor(float r, float g, float b) {
        this.skyR = r;
        this.skyG = g;
        this.skyB = b;
        return this;
    }

    public ISkyShaderInstance setFogColor(float r, float g, float b, float a) {
        this.fogR = r;
        this.fogG = g;
        this.fogB = b;
        this.fogA = a;
        return this;
    }

    public ISkyShaderInstance setAllColors(float r, float g, float b) {
        this.skyR = r;
        this.skyG = g;
        this.skyB = b;
        this.fogR = r;
        this.fogG = g;
        this.fogB = b;
        // Fog alpha is forced to 1 here, discarding any alpha set earlier through setFogColor.
        this.fogA = 1.0f;
        return this;
    }

    public ISkyShaderInstance setAlphaMult(float alphaMult) {
        this.alphaMult = alphaMult;
        return this;
    }

    public Vector4f getFogColor() {
        return new Vector4f(fogR, fogG, fogB, fogA);
    }

    public Vector4f getSkyTintColor() {
        return new Vector4f(skyR, skyG, skyB, 1.0F);
    }

    public float getAlphaMult() {
        return alphaMult;
    }
}
