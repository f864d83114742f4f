/*
 * Draws a moonlit volumetric haze as two fullscreen passes over the main render target.
 * registerShaders loads the scatter and composite shaders, and render does nothing until both have
 * arrived. Each render call first refreshes a terrain height-and-shadow map around the camera
 * through updateShadows. It then gives the main target to sceneDepth, draws scattering into a
 * reduced-size half-float target, and composites that result back into the main target. The height
 * array, render targets, shadow texture, map origin and last update tick are static state kept
 * across frames, and reset tears that state down so the next frame rebuilds it.
 */
package com.solsanor.client.render.level;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.client.SkyLateRenderState;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Subscribed on the mod event bus for the client side only, which is how registerShaders gets
 * called.
 */
@Mod.EventBusSubscriber(modid = "solsanor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BloodMoonVolumetricRenderer {
    /**
     * 160 cells of 2 blocks cover a 320-block square, and heights are later stored in steps of
     * 1/32 block.
     */
    private static final int MAP_SIZE = 160; private static final int CELL_SIZE = 2; private static final float HEIGHT_PRECISION = 32.0F;
    /**
     * NaN marks cells whose chunk came back null; both loops in updateShadows check for it with
     * Float.isFinite.
     */
    private static final float MISSING_HEIGHT = Float.NaN; private static final float[] heights = new float[MAP_SIZE * MAP_SIZE];
    private static ShaderInstance scatterShader; private static ShaderInstance compositeShader; private static TextureTarget sceneDepth;
    private static TextureTarget scattering; private static DynamicTexture shadowTexture; private static ResourceLocation shadowLocation;
    private static ClientLevel shadowLevel; private static int originX; private static int originZ; private static int baseY;
    private static long lastShadowTick = Long.MIN_VALUE; private BloodMoonVolumetricRenderer() { }

    @SubscribeEvent public static void registerShaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(), new ResourceLocation("solsanor", "blood_moon_volume"), DefaultVertexFormat.f_85817_), loaded -> scatterShader = loaded);
        event.registerShader(new ShaderInstance(event.getResourceProvider(), new ResourceLocation("solsanor", "blood_moon_volume_composite"), DefaultVertexFormat.f_85817_), loaded -> compositeShader = loaded);
    }

    public static void render(ClientLevel level, Matrix4f view, Matrix4f projection, Vec3 camera, Vector3f moonDirection, float weatherOpacity, float partialTick) {
        // Nothing is drawn until both shaders have loaded, or while the moon direction's y is at
        // or below 0.015.
        if (scatterShader == null || compositeShader == null || moonDirection.y <= 0.015F) return;
        // horizonFade ramps from 0 at y 0.015 to 1 at y 0.165; at y 0.09 it is 0.5, so a
        // full-opacity frame draws at half strength.
        Minecraft mc = Minecraft.m_91087_(); float horizonFade = Mth.m_14036_((moonDirection.y - 0.015F) / 0.15F, 0.0F, 1.0F); if (weatherOpacity * horizonFade <= 0.001F) return;
        // Prepare the late render pass before updating terrain shadows.
        SkyLateRenderState.prepareMainTargetPass(new Matrix4f(), new Matrix4f());
        // The finally block runs finishMainTargetPass even if a pass throws, so it always pairs
        // with the prepare call above.
        try {
            // With depth test, blend and depth writes all off, the scatter pass simply overwrites
            // each pixel, and the identity projection lets the -1..1 corners from fullscreen land
            // on the screen edges.
            updateShadows(level, camera, moonDirection); RenderTarget main = mc.m_91385_(); ensureTargets(main.f_83915_, main.f_83916_); sceneDepth.m_83945_(main); scattering.m_83947_(true); RenderSystem.disableDepthTest(); RenderSystem.disableBlend(); RenderSystem.depthMask(false); GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD); RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.f_276633_);
            RenderSystem.setShader(() -> scatterShader); scatterShader.m_173350_("SceneDepth", sceneDepth.m_83980_()); scatterShader.m_173350_("TerrainShadow", shadowTexture.m_117963_());
            // Camera and noise positions are sent relative to the map origin so the float values
            // stay small. floorMod 4096 keeps NoiseOrigin in the range 0..4095, and the time value
            // wraps every 240000 ticks. The first VolumeParams value is 12 times an option value,
            // capped at 96, so an option value of 6 gives 72.
            scatterShader.m_173356_("InverseProjection").m_5679_(new Matrix4f(projection).invert()); scatterShader.m_173356_("InverseView").m_5679_(new Matrix4f(view).invert()); scatterShader.m_173356_("CameraRelative").m_5889_((float)(camera.f_82479_ - originX), (float)(camera.f_82480_ - baseY), (float)(camera.f_82481_ - originZ)); scatterShader.m_173356_("MoonDirection").m_142276_(moonDirection); scatterShader.m_173356_("MapInfo").m_5889_((float)MAP_SIZE, (float)CELL_SIZE, HEIGHT_PRECISION); scatterShader.m_173356_("NoiseOrigin").m_5889_(Math.floorMod(originX, 4096), baseY, Math.floorMod(originZ, 4096)); scatterShader.m_173356_("VolumeParams").m_5889_(Math.min(96.0F, mc.f_91066_.m_193772_() * 12.0F), 0.34F * weatherOpacity * horizonFade, (level.m_46467_() % 240000L) + partialTick); fullscreen();
            // The composite pass draws into the main target and passes the scattering texture
            // together with its size, since that buffer is smaller than the screen.
            main.m_83947_(true); RenderSystem.disableDepthTest(); RenderSystem.depthMask(false); RenderSystem.setShader(() -> compositeShader); compositeShader.m_173350_("Scattering", scattering.m_83975_()); compositeShader.m_173350_("SceneDepth", sceneDepth.m_83980_()); compositeShader.m_173356_("InverseProjection").m_5679_(new Matrix4f(projection).invert()); compositeShader.m_173356_("ScatterSize").m_7971_(scattering.f_83915_, scattering.f_83916_); fullscreen();
        } finally { SkyLateRenderState.finishMainTargetPass(); }
    }

    private static void ensureTargets(int width, int height) {
        // Both targets are rebuilt only when the main target's size differs from sceneDepth's,
        // which is made at full size.
        if (sceneDepth != null && sceneDepth.f_83915_ == width && sceneDepth.f_83916_ == height) return; destroyTargets(); sceneDepth = new TextureTarget(width, height, true, Minecraft.f_91002_);
        // Scattering is at most half size and at most 960 wide: a width of 1920 gives scale 0.5
        // and 960 pixels, and a width of 2560 gives 0.375 and also 960 pixels, with height scaled
        // by the same factor.
        float scale = Math.min(0.5F, 960.0F / width); scattering = new TextureTarget(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), false, Minecraft.f_91002_);
        // Its colour storage is reallocated as RGBA16F with no initial data, so scattered light is
        // held in half-float rather than 8-bit channels.
        RenderSystem.bindTexture(scattering.m_83975_()); GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, scattering.f_83915_, scattering.f_83916_, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (ByteBuffer) null); scattering.m_83947_(false); scattering.m_83949_();
    }

    private static void updateShadows(ClientLevel level, Vec3 camera, Vector3f light) {
        // The origin snaps to a 16-block boundary and then moves back 160 blocks; a camera x of 37
        // gives origin -128, so the map spans -128 to 191.
        int nextX = Math.floorDiv(Mth.m_14107_(camera.f_82479_), 16) * 16 - MAP_SIZE; int nextZ = Math.floorDiv(Mth.m_14107_(camera.f_82481_), 16) * 16 - MAP_SIZE; long tick = level.m_46467_();
        // The existing map is reused while the level and origin are unchanged and fewer than 8
        // ticks have passed; a tick value that goes backwards forces a rebuild.
        if (shadowLevel == level && nextX == originX && nextZ == originZ && tick >= lastShadowTick && tick - lastShadowTick < 8L) return;
        // baseY sits 16 below the same level value that starts each cell's height, so every stored
        // height is at least 16.
        originX = nextX; originZ = nextZ; baseY = level.m_141937_() - 16; shadowLevel = level; lastShadowTick = tick; Arrays.fill(heights, MISSING_HEIGHT);
        // Each cell stores one more than the highest heightmap value among its 2x2 block columns,
        // relative to baseY; cells whose chunk is null stay NaN.
        for (int z = 0; z < MAP_SIZE; ++z) { int worldZ = originZ + z * CELL_SIZE; for (int x = 0; x < MAP_SIZE; ++x) { int worldX = originX + x * CELL_SIZE; LevelChunk chunk = level.m_7726_().m_7587_(Math.floorDiv(worldX, 16), Math.floorDiv(worldZ, 16), ChunkStatus.f_62326_, false); if (chunk == null) continue; int height = level.m_141937_(); for (int dz = 0; dz < CELL_SIZE; ++dz) for (int dx = 0; dx < CELL_SIZE; ++dx) height = Math.max(height, chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, (worldX + dx) & 15, (worldZ + dz) & 15) + 1); heights[z * MAP_SIZE + x] = height - baseY; } }
        // The texture is created and registered only on the first update, then reused by every
        // later update.
        if (shadowTexture == null) { shadowTexture = new DynamicTexture(new NativeImage(MAP_SIZE, MAP_SIZE, false)); shadowLocation = Minecraft.m_91087_().m_91097_().m_118490_("blood_moon_terrain_shadow", shadowTexture); shadowTexture.m_117960_(false, false); }
        // directionX and directionZ form the moon's horizontal direction, normalised, and slope is
        // its rise per horizontal block; a moon straight overhead gets zero direction and a very
        // large slope.
        NativeImage image = shadowTexture.m_117991_(); float horizontal = (float) Math.sqrt(light.x * light.x + light.z * light.z); float directionX = horizontal < 0.0001F ? 0.0F : light.x / horizontal; float directionZ = horizontal < 0.0001F ? 0.0F : light.z / horizontal; float slope = light.y / Math.max(horizontal, 0.0001F);
        // Each pixel packs the ground height (low 16 bits) and the shadow ceiling (high 16 bits)
        for (int z = 0; z < MAP_SIZE; ++z) for (int x = 0; x < MAP_SIZE; ++x) {
            float terrain = heights[z * MAP_SIZE + x]; int ground = 0xFFFF; int shadow = 0xFFFF;
            // Marches toward the moon for up to 96 blocks in 2-block steps, lowering each blocker
            // by slope times distance; with slope 0.5, a blocker 40 high and 10 blocks away gives
            // a ceiling of 35. A slope of 64 or more skips the march, and stepping off the map
            // ends it. Values are clamped to 65534, so 0xFFFF only marks a cell with no height; a
            // terrain height of 80 becomes 2560.
            if (Float.isFinite(terrain)) { float ceiling = terrain; for (int distance = CELL_SIZE; distance <= 96 && slope < 64.0F; distance += CELL_SIZE) { int sx = Math.round(x + directionX * distance / CELL_SIZE); int sz = Math.round(z + directionZ * distance / CELL_SIZE); if (sx < 0 || sz < 0 || sx >= MAP_SIZE || sz >= MAP_SIZE) break; float blocker = heights[sz * MAP_SIZE + sx]; if (Float.isFinite(blocker)) ceiling = Math.max(ceiling, blocker - slope * distance); } ground = Mth.m_14045_(Math.round(terrain * HEIGHT_PRECISION), 0, 65534); shadow = Mth.m_14045_(Math.round(ceiling * HEIGHT_PRECISION), 0, 65534); }
            image.m_84988_(x, z, ground | (shadow << 16));
        }
        // Called once, after every pixel of the image has been written.
        shadowTexture.m_117985_();
    }

    /**
     * Draws one quad spanning -1..1 on both axes, with texture coordinates running from 0 to 1.
     */
    private static void fullscreen() { BufferBuilder buffer = Tesselator.m_85913_().m_85915_(); buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_); buffer.m_5483_(-1, -1, 0).m_7421_(0, 0).m_5752_(); buffer.m_5483_(1, -1, 0).m_7421_(1, 0).m_5752_(); buffer.m_5483_(1, 1, 0).m_7421_(1, 1).m_5752_(); buffer.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_(); BufferUploader.m_231202_(buffer.m_231175_()); }
    private static void destroyTargets() { if (sceneDepth != null) { sceneDepth.m_83930_(); sceneDepth = null; } if (scattering != null) { scattering.m_83930_(); scattering = null; } }
    /**
     * Clearing shadowLevel makes the next updateShadows rebuild the map, and with shadowTexture
     * null it also creates and registers a new texture.
     */
    public static void reset() { destroyTargets(); if (shadowTexture != null) { Minecraft.m_91087_().m_91097_().m_118513_(shadowLocation); shadowTexture = null; shadowLocation = null; } shadowLevel = null; lastShadowTick = Long.MIN_VALUE; }
}
