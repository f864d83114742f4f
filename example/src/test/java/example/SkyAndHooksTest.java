/*
 * Drives the sky renderer pipeline and the hook events by hand, in place of the mixins that would
 * start them. renderSky repeats the mixin's steps: it asks SkyRendererManager for the renderers
 * active in the client level's dimension and passes them, with a stub level renderer, to
 * SkyPipelineEngine. It returns false when none are active, the engine's answer otherwise, and
 * null when a renderer hit raw GL. Renderers and listeners registered in one test stay on the
 * shared manager and event bus unless a handle closes them, so later calls can see them too.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.solsanor.level.goal.BrainMovementGoal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import org.com.bunkercore.client.ShaderISkyRender;
import org.com.bunkercore.client.SkyPipelineEngine;
import org.com.bunkercore.client.SkyRendererManager;
import org.com.bunkercore.event.ISkyShaderInstance;
import org.com.bunkercore.event.ModShaders;
import org.com.bunkercore.exaple.NormalSkyRenderer;
import org.com.bunkercore.mixin.WorldRendererAccess;
import org.com.bunkercore.registry.build.BunkerCoreChunkTickerEvent;
import org.com.bunkercore.registry.build.BunkerCoreGoalInitEvent;
import org.com.bunkercore.registry.build.BunkerCoreTimeCheckEvent;
import org.com.bunkercore.registry.build.BunkerTriggeredPhase;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The custom sky pipeline and the world hook events (the mixins that start both are not applied here). */
class SkyAndHooksTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    /** LevelRenderer seen through the WorldRendererAccess accessor mixin: its sky, dark-sky and star buffers. */
    static final WorldRendererAccess LEVEL_RENDERER = new WorldRendererAccess() {
        final VertexBuffer sky = new VertexBuffer(VertexBuffer.Usage.STATIC);
        final VertexBuffer dark = new VertexBuffer(VertexBuffer.Usage.STATIC);
        final VertexBuffer stars = new VertexBuffer(VertexBuffer.Usage.STATIC);
        public VertexBuffer getLightSkyBuffer() { return sky; }
        public VertexBuffer getDarkSkyBuffer() { return dark; }
        public VertexBuffer getStarsBuffer() { return stars; }
    };

    /**
     * What LevelRendererSkyMixin does at the head of renderSky (clear sky, no Iris): true when vanilla is cancelled,
     * null when a renderer reached raw GL (NormalSkyRenderer unbinds its program with GL20.glUseProgram, which needs
     * LWJGL's natives and a GL context that no test has).
     */
    static Boolean renderSky() {
        Camera camera = host.minecraft().f_91063_.m_109153_();
        // The second argument tells the manager whether Iris is present, as the mixin checks it.
        var active = SkyRendererManager.getActiveRenderers(host.minecraft().f_91073_.m_46472_(), SkyRendererManager.isIrisActive());
        // No active renderer means vanilla draws the sky, reported as false without calling the
        // engine.
        if (active.isEmpty()) return false;
        try {
            return SkyPipelineEngine.executePreparedPipeline(LEVEL_RENDERER, active, new PoseStack(), new Matrix4f(), 0.5f,
                    camera, false, () -> {});
        } catch (LinkageError rawGl) {
            return null;
        }
    }

    @Test
    void registeredNormalSkyRendererDrawsTheDomeWithTheISkyShader() throws Exception {
        assertNotNull(ModShaders.getSkyShader(), "i_sky was not registered by ModShaders");
        // solsanor's blood-moon sky is registered but off outside a blood moon: vanilla draws the sky
        assertEquals(false, renderSky());

        NormalSkyRenderer sky = new NormalSkyRenderer();
        sky.setSkyTintColor(0.1f, 0.2f, 0.3f);
        // Registered at priority 200 with a predicate limited to one dimension; closing the handle
        // unregisters it, which the false after the finally block confirms.
        AutoCloseable handle = SkyRendererManager.register(new ResourceLocation("testmod", "sky"), sky, 200,
                dim -> dim.equals(Level.f_46428_));
        try {
            renderSky(); // the dome is drawn with i_sky and its uniforms before the raw GL call at the end
            // The return value above is ignored because reaching raw GL yields null, but the
            // uniforms were already set by then and can be read back.
            assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f},
                    ModShaders.getSkyShader().m_173356_("SkyTintColor").getFloatValues(), 1e-6f);
            assertEquals(1, ModShaders.getSkyShader().m_173356_("AlphaMult").getFloatValues()[0], 1e-6f);
        } finally {
            handle.close();
        }
        assertEquals(false, renderSky());
    }

    @Test
    void rendererSelectionFollowsDimensionPriorityExclusivityAndFailures() {
        List<String> ran = new ArrayList<>();
        // A renderer that records its name when run and throws when named broken, so the list
        // shows which ones ran and in what order.
        class Named implements ShaderISkyRender {
            final String name;
            final boolean exclusive;
            Named(String name, boolean exclusive) { this.name = name; this.exclusive = exclusive; }
            public boolean isExclusive() { return exclusive; }
            public void render(WorldRendererAccess w, ISkyShaderInstance c, PoseStack p, Matrix4f m, float t, Camera cam, boolean f) {
                ran.add(name);
                if (name.equals("broken")) throw new IllegalStateException(name);
            }
        }
        // The nether renderer has the highest priority, but its predicate rejects the client's
        // dimension. broken and low have a null predicate and run regardless.
        SkyRendererManager.registerRenderer(new Named("nether", false), 500, dim -> dim.equals(Level.f_46429_));
        SkyRendererManager.registerRenderer(new Named("broken", false), 300, null);
        SkyRendererManager.registerRenderer(new Named("low", false), 10, null);
        assertEquals(true, renderSky());
        // broken runs before low, higher priority first, and its exception neither stops low from
        // running nor keeps the engine from returning true.
        assertEquals(List.of("broken", "low"), ran);

        ran.clear();
        // Priority 50 ranks above low at 10 and below broken at 300.
        SkyRendererManager.registerRenderer(new Named("only", true), 50, null);
        // broken, ranked above the exclusive renderer, does not run either, so the renderer that
        // threw in the earlier call is left out from then on.
        assertEquals(true, renderSky());
        assertEquals(List.of("only"), ran, "an exclusive renderer drops those ranked below it");
    }

    @Test
    void hookEventsReachTheirListeners() {
        // BunkerCoreMobMixin posts this at the return of Mob's constructor: solsanor gives zombies its movement goal
        Zombie zombie = EntityType.f_20501_.m_20615_(host.overworld());
        MinecraftForge.EVENT_BUS.post(new BunkerCoreGoalInitEvent(zombie, zombie.f_21345_));
        WrappedGoal goal = zombie.f_21345_.m_148105_().stream()
                .filter(g -> g.m_26015_() instanceof BrainMovementGoal).findFirst().orElseThrow();
        // The wrapped goal must report -1.
        assertEquals(-1, goal.m_26012_());
        // An anonymous Mob of another type must get no goal from the same event, so its goal count
        // is equal before and after.
        Mob other = new Mob(EntityType.f_20509_, host.overworld()) {};
        int before = other.f_21345_.m_148105_().size();
        MinecraftForge.EVENT_BUS.post(new BunkerCoreGoalInitEvent(other, other.f_21345_));
        assertEquals(before, other.f_21345_.m_148105_().size());

        // BunkerCoreLevelMixin posts a time check per player; a listener sees the day and phase of the level's time
        List<BunkerCoreTimeCheckEvent> seen = new ArrayList<>();
        // The listener stays on the bus after this test and only records what it sees.
        MinecraftForge.EVENT_BUS.addListener((BunkerCoreTimeCheckEvent e) -> seen.add(e));
        // All three times fall in the span 48000 to 71999, the third 24000-tick day, counted as
        // day 2. Within that day they are 2000, 18000 and 23999 ticks in, giving MORNING, NIGHT,
        // NIGHT.
        for (long time : new long[]{50000L, 66000L, 71999L}) {
            host.overworld().setDayTime(time);
            MinecraftForge.EVENT_BUS.post(new BunkerCoreTimeCheckEvent(host.overworld(), host.player(), true, true));
        }
        assertEquals(List.of(BunkerTriggeredPhase.MORNING, BunkerTriggeredPhase.NIGHT, BunkerTriggeredPhase.NIGHT),
                seen.stream().map(BunkerCoreTimeCheckEvent::getCurrentPhase).toList());
        assertEquals(List.of(2L, 2L, 2L), seen.stream().map(BunkerCoreTimeCheckEvent::getTotalWorldDays).toList());
        // Day 2 lies in 2..4 but not in 3..4, so the lower bound of isBetweenDays counts as
        // inside.
        assertTrue(seen.get(0).isBetweenDays(2, 4) && !seen.get(0).isBetweenDays(3, 4));

        // and one chunk-tick event per ticked chunk, which solsanor's weather handler takes
        for (int i = 0; i < 200; i++)
            MinecraftForge.EVENT_BUS.post(new BunkerCoreChunkTickerEvent(host.overworld(), host.overworld().m_6325_(0, 0), 3));
    }
}
