/*
 * Tracks meteor entities in the client level and impact bursts announced by packets, and draws
 * them as textured flame sheets and rings at the AFTER_PARTICLES stage. Entities enter and leave
 * METEORS through join and leave events; impact packets add timed bursts; all tracked state is
 * dropped when the level changes or unloads. render first offers the work to
 * MeteorLateRenderQueue.defer and draws directly only if deferral is refused. All geometry passes
 * through quad into the queue's shared beam buffers, and ring builds on quad.
 */
package com.solsanor.client.render.meteor;

import com.solsanor.level.register.entity.MultiBlockMeteorEntity;
import com.solsanor.network.packer.s2c.NaturalMeteorImpactPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solsanor", value = Dist.CLIENT)
public final class NaturalMeteorGlowEffects {

    private static final ResourceLocation FLAME = tex("corrupt_flame");
    private static final ResourceLocation RING = tex("summon_sigil");
    private static final ResourceLocation WAVE = tex("skill_wave");

    private static ResourceLocation tex(String n) {
        return new ResourceLocation("solsanor", "textures/entity/meteor/" + n + ".png");
    }

    /**
     * born is the level game time at arrival; radius is already clamped to the range 3 to 48.
     */
    private record Burst(Vec3 center, long born, float radius) {}

    /**
     * Keyed by entity id, in insertion order, so when more than 24 are visible the earliest joined
     * are the ones drawn; capped at 128 entries.
     */
    private static final Map<Integer, MultiBlockMeteorEntity> METEORS = new LinkedHashMap<>();
    private static final List<Burst> BURSTS = new ArrayList<>();
    private static ClientLevel world;

    private static void reset(ClientLevel level) { world = level; METEORS.clear(); BURSTS.clear(); }

    public static void impact(NaturalMeteorImpactPacket p) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        // Bursts and meteors from a previous level are discarded before the new burst is stored.
        if (world != level) reset(level);
        // Full at 32, the oldest burst is dropped first.
        if (BURSTS.size() >= 32) BURSTS.remove(0);
        // The radius is clamped, so 1 becomes 3 and 60 becomes 48.
        BURSTS.add(new Burst(p.center(), level.m_46467_(),
                Math.min(48.0F, Math.max(3.0F, p.radius()))));
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent e) {
        if (e.getLevel() instanceof ClientLevel level && e.getEntity() instanceof MultiBlockMeteorEntity m) {
            if (world != level) reset(level);
            // Once 128 meteors are tracked, newly joining ones are simply not tracked.
            if (METEORS.size() < 128) METEORS.put(m.m_19879_(), m);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent e) {
        if (e.getLevel().f_46443_ && e.getEntity() instanceof MultiBlockMeteorEntity m) {
            METEORS.remove(m.m_19879_());
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload e) {
        // Only the tracked level's unload clears the state.
        if (e.getLevel() == world) reset(null);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || world == null) return;
        // The lambda keeps the event, so a deferred draw later reads its camera, frustum and
        // partial tick alongside the pose that replay supplies.
        if (MeteorLateRenderQueue.defer(e.getPoseStack(), p -> draw(e, p))) return;
        draw(e, e.getPoseStack());
    }

    private static void draw(RenderLevelStageEvent e, PoseStack pose) {
        Minecraft mc = Minecraft.m_91087_();
        // Checked again because a deferred draw runs later, by which time the level may have
        // changed.
        if (mc.f_91073_ != world || world == null) return;
        // The partial tick is forced to 0 whenever m_91104_ reports true.
        float partial = mc.m_91104_() ? 0.0F : e.getPartialTick();
        double now = world.m_46467_() + partial;
        // Bursts live 40 ticks; one born at 100 is removed once now passes 140.
        BURSTS.removeIf(b -> now - b.born > 40);
        Vec3 camera = e.getCamera().m_90583_();
        // The stack is shifted by minus the camera position so quads can take world coordinates;
        // the pop happens in finally.
        pose.m_85836_();
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);

        try {
            int count = 0;
            for (MultiBlockMeteorEntity m : METEORS.values()) {
                if (m.m_213877_() || m.getMeteorStage() != MultiBlockMeteorEntity.MeteorStage.FLYING) continue;
                // Position interpolated between the previous and current coordinates by the
                // partial tick.
                Vec3 p = new Vec3(m.f_19790_, m.f_19791_, m.f_19792_).m_165921_(m.m_20182_(), partial);
                // Radius capped at 48 plus one, so a radius of 10 gives 11.
                double r = Math.min(48, m.getMeteorRadius()) + 1;
                // 262144 is 512 squared, so meteors more than 512 blocks away are skipped, as are
                // ones whose box, inflated by 5r, lies outside the frustum.
                if (p.m_82557_(camera) > 262_144.0
                        || !e.getFrustum().m_113029_(new AABB(p, p).m_82400_(r * 5.0))) continue;
                // count only grows for visible meteors, so at most 24 are drawn.
                if (count++ >= 24) break;
                double age = m.f_19797_ + partial;
                Vec3 velocity = m.m_20184_();
                // The trail points against the velocity; when the squared speed is 0.001 or less
                // it points straight up instead.
                Vec3 back = velocity.m_82556_() > 1.0E-3 ? velocity.m_82541_().m_82490_(-1.0) : new Vec3(0.0, 1.0, 0.0);
                Vec3 side = back.m_82537_(camera.m_82546_(p)).m_82541_();
                // If side's squared length is under 0.1, that is shorter than about 0.32, it falls
                // back to the x axis.
                if (side.m_82556_() < 0.1) side = new Vec3(1.0, 0.0, 0.0);
                Vec3 across = back.m_82537_(side).m_82541_();
                // With r 11 and speed 4, the length is 33 + 8 = 41; the speed part is capped at
                // 18.
                double length = r * 3.0 + Math.min(18.0, velocity.m_82553_() * 2.0);
                // Two crossed sheets, one along side and one along across, keep the trail visible
                // from different angles.
                for (int sheet = 0; sheet < 2; sheet++) {
                    Vec3 width = (sheet == 0 ? side : across).m_82490_(r * 1.15);
                    Vec3 tip = p.m_82549_(back.m_82490_(length));
                    // The base spans 1.15r each way and the tip narrows to 12% of that; alpha
                    // oscillates between 0.4 and 0.8, and the texture scrolls with age.
                    quad(pose, FLAME, p.m_82546_(width), p.m_82549_(width),
                            tip.m_82549_(width.m_82490_(0.12)), tip.m_82546_(width.m_82490_(0.12)),
                            (float) (0.6 + 0.2 * Math.sin(age * 0.5)), age * 0.065);
                }
                // The spawn ring exists only for the first 18 ticks; at age 6 its radius is 1.5r
                // and its alpha about 0.67.
                if (age < 18.0) ring(pose, p, r * (1.0 + age / 12.0), age * 0.13, (float) (1.0 - age / 18.0), RING);
                ring(pose, p, r * 1.2, age * 0.1, 0.65F, WAVE);
            }

            for (Burst b : BURSTS) {
                double age = now - b.born;
                // t runs from 0 to 1 over the 40-tick life and is held at 0 if now is before born.
                double t = Math.max(0.0, age / 40.0);
                double r = b.radius;
                if (b.center.m_82557_(camera) > 262_144.0
                        || !e.getFrustum().m_113029_(new AABB(b.center, b.center).m_82400_(r * 3.0))) continue;
                // The fade is quadratic, so at t 0.5 alpha is 0.25.
                float fade = (float) ((1.0 - t) * (1.0 - t));
                // The wave ring grows with the square root of t, from 0.25r to 2.75r; the sigil
                // ring grows linearly from 0.2r to 2.0r and spins the other way.
                ring(pose, b.center.m_82520_(0, 0.15, 0), r * (0.25 + 2.5 * Math.sqrt(t)), age * 0.06, fade, WAVE);
                ring(pose, b.center.m_82520_(0, 0.22, 0), r * (0.2 + 1.8 * t), -age * 0.09, fade, RING);
                // A horizontal width perpendicular to the camera direction, widening from 0.7r to
                // 1.7r over the burst's life.
                Vec3 side = camera.m_82546_(b.center).m_82537_(new Vec3(0, 1, 0)).m_82541_().m_82490_(r * (0.7 + t));
                Vec3 top = b.center.m_82520_(0, r * (0.5 + 2.0 * t), 0);
                quad(pose, FLAME, b.center.m_82546_(side), b.center.m_82549_(side),
                        top.m_82549_(side.m_82490_(0.45)), top.m_82546_(side.m_82490_(0.45)),
                        fade, age * 0.075);
            }
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * Builds a flat horizontal square of half-size r, turned by angle about the vertical axis,
     * with no texture scroll.
     */
    private static void ring(PoseStack p, Vec3 c, double r, double angle, float alpha, ResourceLocation texture) {
        Vec3 x = new Vec3(Math.cos(angle) * r, 0, Math.sin(angle) * r);
        Vec3 z = new Vec3(-Math.sin(angle) * r, 0, Math.cos(angle) * r);
        quad(p, texture, c.m_82546_(x).m_82546_(z), c.m_82549_(x).m_82546_(z),
                c.m_82549_(x).m_82549_(z), c.m_82546_(x).m_82549_(z), alpha, 0.0);
    }

    /**
     * Corners go in the order a, b, c, d, with u 0,1,1,0 and v 1,1,0,0; scroll is added to v so
     * the texture slides as it grows.
     */
    private static void quad(PoseStack p, ResourceLocation texture,
                             Vec3 a, Vec3 b, Vec3 c, Vec3 d, float alpha, double scroll) {
        MultiBufferSource.BufferSource buffers = MeteorLateRenderQueue.beamBuffers();
        RenderType type = RenderType.m_234338_(texture);
        VertexConsumer out = buffers.m_6299_(type);
        Vec3[] points = {a, b, c, d};
        float[] u = {0, 1, 1, 0}, v = {1, 1, 0, 0};
        for (int i = 0; i < 4; i++) {
            Vec3 q = points[i];
            out.m_252986_(p.m_85850_().m_252922_(), (float) q.f_82479_, (float) q.f_82480_, (float) q.f_82481_)
                    .m_85950_(1.0F, 0.65F, 0.28F, alpha)
                    .m_7421_(u[i], v[i] + (float) scroll)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_5601_(0.0F, 1.0F, 0.0F)
                    .m_5752_();
        }
        buffers.m_109912_(type);
    }
}
