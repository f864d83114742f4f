/*
 * Draws eligible zombies as instanced GPU batches instead of one draw per entity, and draws far,
 * plain ones as camera-facing sprites cut from baked atlases. The render-tick handler resets
 * per-frame state, and the stage handler opens collection at AFTER_SKY. During entity rendering,
 * enqueue checks eligibility and level-of-detail tier, caches one GPU mesh per model instance, and
 * appends per-instance floats to a batch keyed by model, texture and sprite flag. At
 * AFTER_ENTITIES each non-empty batch is drawn, then up to four queued atlas cells are baked, so a
 * new cell is first used on a later frame. release frees all GPU objects and clears both failure
 * latches; it runs on level change, client level unload and resource reload.
 */
package com.solsanor.client.render.zombie;

import com.solsanor.client.compat.ShaderCompat;
import com.solsanor.client.render.entity.render.EndZombie;
import com.solsanor.client.render.entity.render.ZombieCrowdRender;
import com.solsanor.config.ConfigData;
import com.solsanor.mixin.client.ZombieGpuLightAccessor;
import com.solsanor.mixin.client.ZombieLightTextureAccessor;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL;

/**
 * Static handlers listen on the Forge bus for the client only; the nested Reload class listens on
 * the mod bus.
 */
@Mod.EventBusSubscriber(modid = "solsanor", value = Dist.CLIENT)
public final class ZombieGpuCrowd {
    /**
     * Caps: at most 8 cached model meshes, 4 atlases (reserved ones included) and 4 bakes queued
     * per frame.
     */
    private static final int MAX_MODELS = 8, MAX_ATLASES = 4, BAKES_PER_FRAME = 4;

    /**
     * failed turns off the whole GPU path and impostorFailed only the sprites; both stay set until
     * release. collecting is true only between the AFTER_SKY and AFTER_ENTITIES stages.
     */
    private static ZombieGpuPipeline pipeline, impostors, baker; private static ZombieGpuPipeline.Mesh quad; private static boolean failed, impostorFailed, collecting;
    /**
     * instances and the last* counters are reset each render tick, while renderedInstances and
     * drawCalls only ever grow, even across release. observed counts accepted candidates for the
     * dense decision.
     */
    private static Object world; private static int instances, lastMeshes, lastImpostors, lastBakes, observed; private static boolean dense; private static long renderedInstances, drawCalls;

    private record Model(ZombieGpuMesh cpu, ZombieGpuPipeline.Mesh gpu) {}
    private record Key(Model model, ResourceLocation texture) {}
    /**
     * The sprite flag splits one model and texture into two batches with different strides and
     * pipelines.
     */
    private record DrawKey(Key key, boolean impostor) {}
    /**
     * The palette is computed when the bake is queued, not when it runs.
     */
    private record Bake(Key key, int slot, float[] palette) {}
    // Per-instance floats: bone palette (meshes) or view position and size (impostors), followed by tint, light and atlas cell.
    private static final class Batch { ZombieGpuPipeline.Frame frame; final int stride; float[] palettes; float[] bounds = new float[32 * 4]; int count;
        /**
         * Both arrays start with room for 32 instances, so they grow in step.
         */
        Batch(boolean impostor) { stride = impostor ? 12 : ZombieGpuMesh.FLOATS_PER_INSTANCE; palettes = new float[32 * stride]; }
        /**
         * Doubling both arrays keeps them sized for the same instance count. Example: at count 32,
         * (33)*4 = 132 exceeds 128, so bounds grows to 256 floats and palettes to 64*stride.
         */
        void grow() { if ((count + 1) * 4 > bounds.length) { bounds = Arrays.copyOf(bounds, bounds.length * 2); palettes = Arrays.copyOf(palettes, palettes.length * 2); } } }

    /**
     * Keyed by model object identity, so each model instance gets its own uploaded mesh.
     */
    private static final Map<HumanoidModel<?>, Model> MODELS = new IdentityHashMap<>();
    private static final Map<DrawKey, Batch> BATCHES = new LinkedHashMap<>();
    /**
     * A null value marks a reserved key whose first bake is still pending; it still counts toward
     * MAX_ATLASES.
     */
    private static final Map<Key, ZombieImpostorAtlas> ATLASES = new LinkedHashMap<>();
    private static final List<Bake> PENDING = new ArrayList<>();
    /**
     * Weak keys let unloaded entities drop out. The stored tier is fed back into the next tier
     * choice. ATLAS_USED holds nanoTime stamps for eviction.
     */
    private static final Map<LivingEntity, Integer> TIERS = new WeakHashMap<>(); private static final Map<Key, Long> ATLAS_USED = new HashMap<>();

    /**
     * Exact class checks on the entity, model and renderer reject subclasses, so any variant falls
     * back to normal rendering. A tagged entity, any alpha other than 1 or any of the listed state
     * checks also rejects.
     */
    public static boolean eligible(LivingEntity entity, Object renderer, EntityModel<?> model, float alpha) {
        if (entity.getPersistentData().m_128471_("bypassCrowdScale") || entity.m_19880_().contains("bypassCrowdScale") || !(entity instanceof Zombie z) || z.m_6095_() != EntityType.f_20501_
                || entity.getClass() != Zombie.class || z.m_6162_() || z.m_20145_() || z.m_142038_() || z.m_20159_() || z.m_5803_() || z.m_6069_() || z.m_21255_()
                || z.m_34329_() || z.f_20916_ > 0 || z.f_20919_ > 0 || z.m_6060_() || alpha != 1.0F || (model.getClass() != ZombieModel.class && model.getClass() != EndZombie.class)) return false;
        Class<?> type = renderer.getClass(); return type == ZombieRenderer.class || type == com.solsanor.client.render.entity.render.ZombieRenderer.class;
    }

    /**
     * Reads solsanor:shaders/zombie/<name> as UTF-8 text; try-with-resources closes the stream.
     */
    private static String shader(final String name) throws IOException { Resource resource = Minecraft.m_91087_().m_91098_().m_215593_(new ResourceLocation("solsanor", "shaders/zombie/" + name));
        try (InputStream input = resource.m_215507_()) { return new String(input.readAllBytes(), StandardCharsets.UTF_8); } }

    /**
     * Builds the pipeline lazily on first use. Without OpenGL 4.3 it returns false without
     * latching, so it checks again each call. A build failure latches failed and logs once.
     */
    private static boolean ready() { if (failed) return false; if (pipeline != null) return true; if (!GL.getCapabilities().OpenGL43) return false;
        try { pipeline = new ZombieGpuPipeline(shader("body.vert"), shader("body.frag"), shader("cull.comp")); LogUtils.getLogger().info("Zombie crowd: near GPU instances / far 32-block impostors, preferred over AR for supported bodies"); return true; }
        catch (Exception | LinkageError e) { failed = true; LogUtils.getLogger().warn("Zombie GPU crowd unavailable; retaining entity rendering", e); return false; } }

    // Returns the ready atlas slot for a far, plain zombie, or -1 (queueing a bake when the slot is missing).
    private static int selectSlice(final Key key, final HumanoidModel<?> model, final Zombie zombie, final PoseStack stack) {
        // Only tier-2 entities qualify, with impostors enabled in config and none of the listed
        // entity or model states present.
        if (impostorFailed || !ConfigData.ScreenConfigData.zombieImpostors || TIERS.getOrDefault(zombie, 0) != 2 || zombie.f_20911_ || zombie.m_6117_() || zombie.m_6047_()
                || zombie.m_6147_() || zombie.m_21209_() || model.f_102608_ > 0.0F || model.f_102818_ > 0.0F) return -1;
        // Any equipped item rules out a sprite, since the bake draws only the bare body.
        for (var slot : EquipmentSlot.values()) if (!zombie.m_6844_(slot).m_41619_()) return -1;
        // Inverting model-view times pose maps the eye-space origin back into entity space, which
        // gives the camera position relative to the body.
        Matrix4f eye = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(stack.m_85850_().m_252922_()); Vector3f origin = new Matrix4f(eye).invert().transformPosition(0, 0, 0, new Vector3f());
        // The camera must be roughly level with local y 0.5. Example: at horizontal distance 10, a
        // camera more than 3.6 above or below is rejected.
        float distance = (float) Math.sqrt(origin.x * origin.x + origin.z * origin.z); if (distance < 0.01F || Math.abs(origin.y - 0.5F) > distance * 0.36F) return -1;
        int view = ZombieImpostorAtlas.view((float) Math.atan2(origin.x, origin.z));
        // The cell is chosen from the view direction, the scaled walk position, whether walk speed
        // exceeds 0.05, and the m_5912_ flag.
        int slice = ZombieImpostorAtlas.slot(view, zombie.f_267362_.m_267756_() * 0.6662F, zombie.f_267362_.m_267731_() > 0.05F, zombie.m_5912_());
        ZombieImpostorAtlas atlas = ATLASES.get(key);
        // Touching the timestamp for reserved keys too keeps a pending atlas from looking idle.
        if (ATLASES.containsKey(key)) ATLAS_USED.put(key, System.nanoTime());
        if (atlas != null && atlas.ready(slice)) return slice;
        // With the queue full no new atlas is reserved, so later zombies stay on meshes this
        // frame.
        if (PENDING.size() >= BAKES_PER_FRAME) return -1;
        // A new key needs a free atlas place. If eviction finds none, the zombie stays a mesh.
        if (atlas == null && !ATLASES.containsKey(key)) { if (ATLASES.size() >= MAX_ATLASES && !evictAtlas()) return -1; ATLASES.put(key, null); ATLAS_USED.put(key, System.nanoTime()); }
        // Skips duplicates, so many zombies needing the same cell queue one bake.
        for (Bake pending : PENDING) if (pending.key.equals(key) && pending.slot == slice) return -1;
        // Still returns -1, so this zombie is drawn as a mesh until the bake has run.
        PENDING.add(new Bake(key, slice, key.model.cpu.impostorPalette(slice))); return -1;
    }

    // Frees the least recently used expired atlas that no pending bake or filled batch still needs.
    private static boolean evictAtlas() { long now = System.nanoTime(); Key victim = null; long oldest = Long.MAX_VALUE;
        for (var entry : ATLAS_USED.entrySet()) if (CrowdLodPolicy.expired(now, entry.getValue()) && entry.getValue() < oldest) { boolean busy = PENDING.stream().anyMatch(p -> p.key.equals(entry.getKey()));
            for (var batch : BATCHES.entrySet()) if (batch.getKey().key.equals(entry.getKey()) && batch.getValue().count > 0) busy = true; if (!busy) { victim = entry.getKey(); oldest = entry.getValue(); } }
        // A reserved key has a null atlas, so there is nothing to close.
        if (victim == null) return false; ZombieImpostorAtlas atlas = ATLASES.remove(victim); ATLAS_USED.remove(victim); if (atlas != null) atlas.close(); Key removed = victim;
        // The victim has no filled batches, so this drops every batch for its key and frees places
        // under the 16-batch cap.
        BATCHES.entrySet().removeIf(entry -> entry.getKey().key.equals(removed) && entry.getValue().count == 0); return true; }

    private static void bakePending(final int lightmap) {
        if (PENDING.isEmpty() || impostorFailed) return;
        try {
            // Builds lazily. The stride of 12 must match the sprite Batch stride, and the baker
            // reuses body.vert with atlas.frag to render cells.
            if (impostors == null) impostors = new ZombieGpuPipeline(shader("impostor.vert"), shader("impostor.frag"), shader("cull.comp"), 12);
            if (quad == null) quad = new ZombieGpuPipeline.Mesh(ZombieImpostorAtlas.QUAD);
            if (baker == null) baker = new ZombieGpuPipeline(shader("body.vert"), shader("atlas.frag"), shader("cull.comp"));
            for (Bake pending : PENDING) {
                ZombieImpostorAtlas atlas = ATLASES.get(pending.key);
                // A reserved null entry becomes a real atlas on its first bake.
                if (atlas == null) { atlas = new ZombieImpostorAtlas(); ATLASES.put(pending.key, atlas); }
                // Each bake renders the model with its stored palette, skin texture and the
                // current lightmap into one atlas cell.
                atlas.bake(pending.slot, baker, pending.key.model.gpu, pending.palette, Minecraft.m_91087_().m_91097_().m_118506_(pending.key.texture).m_117963_(), lightmap); lastBakes++;
            }
        } catch (Exception | LinkageError e) { impostorFailed = true; LogUtils.getLogger().warn("Zombie impostors unavailable; retaining full GPU meshes", e); }
    }

    /**
     * Returns true once the instance is recorded. Every false return happens before anything is
     * written to a batch, though a bake may already be queued and the tier stored.
     */
    public static boolean enqueue(final LivingEntity entity, final LivingEntityRenderer renderer, final EntityModel<?> raw, final PoseStack stack,
                                  final int light, final int overlay, final float red, final float green, final float blue, final float alpha) {
        // At most 16,384 instances are accepted per frame; calls outside the collection window are
        // ignored.
        if (!collecting || !ZombieCrowdRender.enabled() || ConfigData.ScreenConfigData == null || !ConfigData.ScreenConfigData.zombieGpuCrowd || ShaderCompat.active() || instances >= 16_384
                || !eligible(entity, renderer, raw, alpha) || !ready()) return false;
        // Tier 0 takes the entity out of the GPU path. The dense flag and previous tier shape the
        // choice.
        observed++; int tier = CrowdLodPolicy.tier(TIERS.getOrDefault(entity, 0), ZombieCrowdRender.distanceSquared(entity), dense); TIERS.put(entity, tier); if (tier == 0) return false; @SuppressWarnings("unchecked") HumanoidModel<?> typed = (HumanoidModel<?>) raw;
        Model model = MODELS.get(typed);
        // An unsupported mesh is not cached, so it is rebuilt and rejected on each call.
        if (model == null) { if (MODELS.size() >= MAX_MODELS) return false; ZombieGpuMesh cpu = new ZombieGpuMesh(typed); if (!cpu.supported()) return false;
            // An upload failure latches failed, turning off the whole GPU path until release.
            try { model = new Model(cpu, new ZombieGpuPipeline.Mesh(cpu.vertices)); MODELS.put(typed, model); } catch (RuntimeException error) { failed = true; LogUtils.getLogger().warn("Zombie GPU mesh initialization failed", error); return false; } }
        if (!model.cpu.supported()) return false; ResourceLocation texture = renderer.m_5478_(entity); Key key = new Key(model, texture); int slice = selectSlice(key, typed, (Zombie) entity, stack); boolean sprite = slice >= 0; DrawKey drawKey = new DrawKey(key, sprite); Batch batch = BATCHES.get(drawKey);
        // The linked map keeps batches in insertion order, and more than 16 keys are refused.
        if (batch == null) { if (BATCHES.size() >= 16) return false; batch = new Batch(sprite); BATCHES.put(drawKey, batch); }
        // The first instance of a batch each frame captures the projection, view, light
        // directions, fog and view-space down direction. Later instances in that batch reuse them.
        if (batch.count == 0) { Vector3f[] lights = ZombieGpuLightAccessor.solsanor$lightDirections(); if (lights[0] == null || lights[1] == null) return false;
            batch.frame = new ZombieGpuPipeline.Frame(new Matrix4f(RenderSystem.getProjectionMatrix()), new Matrix4f(RenderSystem.getModelViewMatrix()), new Vector3f(lights[0]), new Vector3f(lights[1]),
                    RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), RenderSystem.getShaderFogColor().clone(), RenderSystem.getShaderFogShape().m_202324_(),
                    new Matrix4f(RenderSystem.getModelViewMatrix()).mul(stack.m_85850_().m_252922_()).transformDirection(0, -1, 0, new Vector3f()).normalize()); }
        // center is the body point at local y 0.5, moved into view space with the batch's captured
        // view matrix.
        batch.grow(); int base = batch.count * batch.stride; Vector3f center = stack.m_85850_().m_252922_().transformPosition(0, 0.5F, 0, new Vector3f()); batch.frame.view().transformPosition(center); float scale = ZombieCrowdRender.scale(entity);
        // Sprites store view position and a quad size of 3*scale; meshes store their bone palette
        // instead.
        if (sprite) { batch.palettes[base] = center.x; batch.palettes[base + 1] = center.y; batch.palettes[base + 2] = center.z; batch.palettes[base + 3] = 3.0F * scale; }
        else model.cpu.palette(stack, batch.palettes, base);
        // Tint is the vertex color times the current shader color. For meshes the writes reach
        // base+201, so the mesh stride must be at least 202 floats.
        int tail = base + (sprite ? 4 : 196); float[] color = RenderSystem.getShaderColor(); batch.palettes[tail] = red * color[0]; batch.palettes[tail + 1] = green * color[1]; batch.palettes[tail + 2] = blue * color[2]; batch.palettes[tail + 3] = alpha * color[3];
        // Each 16-bit half of the packed light is divided by 16 in integer arithmetic. Example:
        // 0x00F000F0 gives 15 and 15.
        batch.palettes[tail + 4] = (light & 0xFFFF) / 16; batch.palettes[tail + 5] = (light >>> 16) / 16;
        // The slice is read back as column slice % VIEWS and row slice / VIEWS of the atlas grid.
        if (sprite) { batch.palettes[tail + 6] = slice % ZombieImpostorAtlas.VIEWS; batch.palettes[tail + 7] = slice / ZombieImpostorAtlas.VIEWS; }
        // The bound is the view-space center plus a radius of 4*scale, larger than the 3*scale
        // sprite.
        int bound = batch.count * 4; batch.bounds[bound] = center.x; batch.bounds[bound + 1] = center.y; batch.bounds[bound + 2] = center.z; batch.bounds[bound + 3] = 4.0F * ZombieCrowdRender.scale(entity);
        batch.count++; instances++; if (sprite) lastImpostors++; else lastMeshes++; return true;
    }

    /**
     * Runs at the start of each render tick, before any entity is collected.
     */
    @SubscribeEvent public static void frame(final TickEvent.RenderTickEvent event) { if (event.phase == TickEvent.Phase.START) {
        // Hysteresis: dense turns on at 128 observed zombies in the last frame and stays on while
        // at least 96 are seen. For example, 110 keeps the current setting.
        CrowdSharedPoses.beginFrame(); dense = ConfigData.ScreenConfigData != null && ConfigData.ScreenConfigData.zombieDenseBatching && observed >= (dense ? 96 : 128); observed = 0;
        // Compared by identity, so any change of level frees every GPU object before reuse.
        BATCHES.values().forEach(batch -> batch.count = 0); PENDING.clear(); lastBakes = lastImpostors = lastMeshes = instances = 0; collecting = false; if (world != Minecraft.m_91087_().f_91073_) { release(); world = Minecraft.m_91087_().f_91073_; } } }

    @SubscribeEvent public static void stage(final RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) collecting = true;
        // Ends collection before drawing, so zombies rendered after this stage are not batched.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return; collecting = false; try { int lightmap = ((ZombieLightTextureAccessor) Minecraft.m_91087_().f_91063_.m_109154_()).solsanor$lightTexture().m_117963_();
        for (var entry : BATCHES.entrySet()) { DrawKey drawKey = entry.getKey(); Key key = drawKey.key; Batch batch = entry.getValue(); if (batch.count == 0) continue;
            // Sprite batches exist only for ready cells, and eviction keeps atlases with filled
            // batches, so atlas is present here. Meshes pass 0 for the normal texture.
            int skin = Minecraft.m_91087_().m_91097_().m_118506_(key.texture).m_117963_(); ZombieImpostorAtlas atlas = drawKey.impostor ? ATLASES.get(key) : null; (drawKey.impostor ? impostors : pipeline).draw(drawKey.impostor ? quad : key.model.gpu, batch.palettes, batch.bounds, batch.count, drawKey.impostor ? atlas.color() : skin, lightmap, drawKey.impostor ? atlas.normal() : 0, batch.frame); drawCalls++; renderedInstances += batch.count; }
        // Bakes run after the draws and use this frame's lightmap. The finally block empties
        // batches and the queue even if drawing throws.
        bakePending(lightmap); }
        finally { BATCHES.values().forEach(b -> b.count = 0); PENDING.clear(); } }

    /**
     * The last* values cover the latest collection; submitted and batches are totals.
     */
    public static String diagnostics() { return "GPU crowd: meshes=" + lastMeshes + ", impostors=" + lastImpostors + ", dense=" + dense + ", " + CrowdSharedPoses.diagnostics() + ", baked=" + lastBakes + ", submitted=" + renderedInstances + ", batches=" + drawCalls + ", initialized=" + (pipeline != null) + ", failed=" + failed + ", impostorFailed=" + impostorFailed; }

    /**
     * Registers the client command eodcrowd, which sends the diagnostics line back to its source.
     */
    @SubscribeEvent public static void commands(final RegisterClientCommandsEvent event) { event.getDispatcher().register(Commands.m_82127_("eodcrowd").executes(c -> { c.getSource().m_288197_(() -> Component.m_237113_(diagnostics()), false); return 1; })); }

    /**
     * Closes GL objects, so it must run on the render thread. It clears both failure latches, so
     * the next ready call rebuilds the pipelines from scratch.
     */
    public static void release() { BATCHES.clear(); PENDING.clear(); TIERS.clear(); ATLAS_USED.clear(); CrowdSharedPoses.clear(); observed = 0; dense = false; MODELS.values().forEach(model -> model.gpu.close()); MODELS.clear(); ATLASES.values().forEach(a -> { if (a != null) a.close(); }); ATLASES.clear(); if (pipeline != null) pipeline.close();
        if (impostors != null) impostors.close(); if (baker != null) baker.close(); if (quad != null) quad.close(); baker = null; impostors = null; pipeline = null; quad = null; impostorFailed = false; failed = false; collecting = false; }
    /**
     * Frees resources only when the level passes its m_5776_ check, deferring to the render thread
     * when called from elsewhere.
     */
    @SubscribeEvent public static void unload(final LevelEvent.Unload event) { if (event.getLevel().m_5776_()) { if (RenderSystem.isOnRenderThread()) release(); else RenderSystem.recordRenderCall(ZombieGpuCrowd::release); } }
    /**
     * The prepare step does nothing; the apply step releases everything, so shaders and meshes are
     * rebuilt from the reloaded resources.
     */
    @Mod.EventBusSubscriber(modid = "solsanor", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT) public static final class Reload { @SubscribeEvent public static void register(final RegisterClientReloadListenersEvent event) { event.registerReloadListener(new net.minecraft.server.packs.resources.SimplePreparableReloadListener<Void>() { @Override protected Void m_5944_(final net.minecraft.server.packs.resources.ResourceManager manager, final net.minecraft.util.profiling.ProfilerFiller profiler) { return null; }
        @Override protected void m_5787_(final Void data, final net.minecraft.server.packs.resources.ResourceManager manager, final net.minecraft.util.profiling.ProfilerFiller profiler) { if (RenderSystem.isOnRenderThread()) release(); else RenderSystem.recordRenderCall(ZombieGpuCrowd::release); } }); } }
}
