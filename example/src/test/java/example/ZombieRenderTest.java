/*
 * Starts a game host, fixes the client camera at (0,64,0) with zero rotation, and checks the
 * zombie rendering paths against that camera. One test builds solsanor's zombie renderer from the
 * provider its mod-bus registration event collects, renders once, then asks ZombieCrowdRender for
 * gun-detail and per-frame shadow decisions at chosen positions. Another walks CrowdLodPolicy.tier
 * through a sequence of distances, feeding each result back in as the previous tier. The last sets
 * a blood moon and then the time mode, counting the vertices the HUD emits after client ticks. The
 * camera and the static detail distance are shared by all tests, so the distance is put back to 64
 * after it is changed.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.solsanor.client.render.entity.render.ZombieCrowdRender;
import com.solsanor.client.render.entity.render.ZombieRenderer;
import com.solsanor.client.render.zombie.CrowdLodPolicy;
import com.solsanor.config.ConfigData;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The zombie renderer and the crowd policy choose detail by distance; weather visuals on screen. */
class ZombieRenderTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;
    static Camera camera;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        // the camera at the player's eyes looking along +Z
        camera = host.minecraft().f_91063_.m_109153_();
        camera.setPosition(new Vec3(0, 64, 0));
        camera.setRotation(0, 0);
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    static Zombie zombieAt(double x, double z) {
        // The zombie is only created and placed; it is never added to the client level.
        Zombie zombie = EntityType.f_20501_.m_20615_(host.clientLevel());
        zombie.m_6034_(x, 64, z);
        return zombie;
    }

    /** A baked humanoid layer (all seven parts, no cubes), as the game's model set hands it out. */
    static ModelPart humanoidLayer() {
        Map<String, ModelPart> parts = new HashMap<>();
        // Seven empty parts under a root with no cubes let the renderer be built without the
        // game's baked models.
        for (String name : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"))
            parts.put(name, new ModelPart(List.of(), Map.of()));
        return new ModelPart(List.of(), parts);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void zombiesRenderWithSolsanorsRendererAndDistantOnesLoseDetailAndShadows() {
        // the renderer solsanor registers for zombies, made as the game makes renderers from their providers
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        host.modBus("solsanor").post(renderers);
        EntityRenderDispatcher dispatcher = host.minecraft().m_91290_();
        EntityRendererProvider provider = renderers.getRenderers().get(EntityType.f_20501_);
        // The layer function hands back a fresh humanoidLayer for whatever layer is asked for.
        Object renderer = provider.create(new EntityRendererProvider.Context(dispatcher, dispatcher.m_234586_(),
                null, null, layer -> humanoidLayer()));
        assertTrue(renderer instanceof ZombieRenderer, String.valueOf(renderer));
        PoseStack pose = new PoseStack();
        ((ZombieRenderer) renderer).m_7392_(zombieAt(3, 10), 0f, 1f, pose,
                MultiBufferSource.m_109898_(new BufferBuilder(256)), 0xF000F0);
        // A new PoseStack starts at identity, so an identity matrix afterwards means every push
        // was popped.
        assertEquals(new Matrix4f(), pose.m_85850_().m_252922_(), "the renderer leaves the pose stack as it found it");

        // what the model-detail mixin asks: full gun detail near, in view or within the configured distance
        ConfigData.ScreenConfigData.zombieDetailDistance = 64;
        assertTrue(ZombieCrowdRender.detailedGun(zombieAt(10, 0)));     // within 24 blocks
        assertTrue(ZombieCrowdRender.detailedGun(zombieAt(0, 150)));    // straight ahead
        // (60,-20) is about 63.2 blocks away, just inside 64.
        assertTrue(ZombieCrowdRender.detailedGun(zombieAt(60, -20)));   // behind-side, within 64
        assertFalse(ZombieCrowdRender.detailedGun(zombieAt(100, 0)));   // to the side, beyond 64
        ConfigData.ScreenConfigData.zombieDetailDistance = 1000;        // clamped to 192
        assertTrue(ZombieCrowdRender.detailedGun(zombieAt(180, 0)));
        assertFalse(ZombieCrowdRender.detailedGun(zombieAt(200, 0)));
        // Put back to 64, since the setting is static and shared with later checks.
        ConfigData.ScreenConfigData.zombieDetailDistance = 64;

        // what the shadow mixin asks per zombie: 96 distant shadows a frame, near ones always
        ZombieCrowdRender.beginFrame();
        Zombie far = zombieAt(0, 40);
        for (int i = 0; i < 96; i++) assertTrue(ZombieCrowdRender.allowShadow(far));
        // The 97th distant request in the same frame is refused.
        assertFalse(ZombieCrowdRender.allowShadow(far));
        // At 3 blocks the budget does not apply, even though it is spent.
        assertTrue(ZombieCrowdRender.allowShadow(zombieAt(0, 3)));
        ZombieCrowdRender.beginFrame();
        assertTrue(ZombieCrowdRender.allowShadow(far));
    }

    @Test
    void crowdTiersRiseWithDistanceAndKeepTheirTierUntilClearlyNearer() {
        // The expected list shows the hysteresis: 0 goes to 1 between 11 and 12 blocks but drops
        // back only between 10.5 and 9, and 2 falls to 1 between 29 and 27.
        int tier = 0;
        int[] expected = {0, 1, 1, 2, 2, 1, 1, 0};
        double[] distances = {11, 12, 10.5, 32, 29, 27, 10.5, 9};
        for (int i = 0; i < distances.length; i++) {
            // Distances are passed squared, as 11 gives 121.
            tier = CrowdLodPolicy.tier(tier, distances[i] * distances[i]);
            assertEquals(expected[i], tier, "at " + distances[i]);
        }
        // congested crowds simplify sooner
        assertEquals(1, CrowdLodPolicy.tier(0, 4.5 * 4.5, true));
        assertEquals(1, CrowdLodPolicy.tier(1, 3.5 * 3.5, true));
        assertEquals(0, CrowdLodPolicy.tier(1, 2.5 * 2.5, true));
        assertEquals(0, CrowdLodPolicy.tier(2, Double.NaN));
    }

    @Test
    void bloodMoonNightTintsTheScreenAndFadesWhenItEnds() {
        // the synced mode and a night on the client; only client ticks run, since the server's scheduler would
        // end a blood moon it has not planned itself on its next tick
        host.clientLevel().setDayTime(13000);
        host.command("/solsanor moon event blood");
        clientTicks(20);
        assertTrue(weatherVertices() > 0);
        host.command("/solsanor moon event time");
        // 60 client ticks give the tint time to fade to no vertices at all.
        clientTicks(60);
        assertEquals(0, weatherVertices());
    }

    static void clientTicks(int n) {
        for (int i = 0; i < n; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    /** Vertices the HUD overlays put into the frame's buffers. */
    static int weatherVertices() {
        // A one-element array lets the anonymous class add to the count.
        int[] count = {0};
        // The overridden m_109911_ does not call the parent's version; it only sums vertexCount
        // over each builder still building.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(new BufferBuilder(256)) {
            @Override
            public void m_109911_() {
                for (BufferBuilder b : builders.values()) if (b.isBuilding()) count[0] += b.m_231175_().vertexCount();
            }
        };
        host.renderHud(new GuiGraphics(host.minecraft(), buffers), 0f);
        // Called once after renderHud so whatever the overlays left in the builders is counted.
        buffers.m_109911_();
        return count[0];
    }
}
