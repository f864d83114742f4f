/*
 * Queues sky render state during a frame and replays it later. enqueue records copies of the pose,
 * projection and model-view matrices plus tick, fog flag and dimension. renderAll looks up each
 * dimension's renderers again and calls every enabled one's renderLate inside one main-target
 * pass. QUEUE is static and shared: renderAll always leaves it empty, and clear discards pending
 * entries without drawing.
 */
package org.com.bunkercore.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

/**
 * Sky render queue — collects per-frame sky snapshots and later replays the
 * {@code renderLate} pass of every enabled renderer on the main target.
 */
public final class SkyLateRenderQueue {

    private record SkySnapshot(
            Matrix4f poseMatrix,
            Matrix4f projectionMatrix,
            Matrix4f modelViewMatrix,
            float    partialTick,
            boolean  isFoggy,
            ResourceKey<Level> dim
    ) {}

    private record PreparedSnapshot(
            SkySnapshot snapshot,
            List<SkyRendererManager.ActiveRenderer> renderers
    ) {}

    private static final List<SkySnapshot> QUEUE = new ArrayList<>();

    private SkyLateRenderQueue() {}

    public static void enqueue(PoseStack ps,
                               Matrix4f projMat,
                               float partialTick,
                               boolean isFoggy,
                               ResourceKey<Level> dim) {
        // Candidates are fetched with Iris treated as active.
        List<SkyRendererManager.ActiveRenderer> candidates =
                SkyRendererManager.getActiveRenderers(dim, true);
        enqueuePrepared(ps, projMat, partialTick, isFoggy, dim, candidates);
    }

    public static void enqueuePrepared(PoseStack ps,
                                       Matrix4f projMat,
                                       float partialTick,
                                       boolean isFoggy,
                                       ResourceKey<Level> dim,
                                       List<SkyRendererManager.ActiveRenderer> candidates) {
        boolean hasIrisEntry = candidates.stream()
                .anyMatch(e ->
                        e.context().isHasEnable() && e.renderer().allowWithIrisShaders());
        // A snapshot is kept only if some candidate is enabled and allows Iris shaders; otherwise
        // nothing is queued.
        if (!hasIrisEntry) return;

        // Matrices are copied into new Matrix4f objects, so later changes to the pose stack or
        // RenderSystem state do not alter the snapshot.
        QUEUE.add(new SkySnapshot(
                new Matrix4f(ps.m_85850_().m_252922_()),
                new Matrix4f(projMat),
                new Matrix4f(RenderSystem.getModelViewMatrix()),
                partialTick,
                isFoggy,
                dim
        ));
    }

    /**
     * Render all queued skies of the current dimension to the main target.
     */
    public static void renderAll() {
        if (QUEUE.isEmpty()) return;
        List<PreparedSnapshot> preparedSnapshots = new ArrayList<>();
        try {
            // Renderers are looked up again at render time, so one no longer returned since
            // enqueue is not called. Snapshots with no live candidates are dropped.
            for (SkySnapshot snap : QUEUE) {
                List<SkyRendererManager.ActiveRenderer> liveCandidates =
                        SkyRendererManager.getActiveRenderers(snap.dim(), true);
                if (!liveCandidates.isEmpty()) {
                    preparedSnapshots.add(new PreparedSnapshot(snap, liveCandidates));
                }
            }
        } finally {
            // Clearing in finally empties the queue even if a lookup throws, so stale snapshots
            // never carry into the next call.
            QUEUE.clear();
        }
        if (preparedSnapshots.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Only snapshots whose dimension equals the current level's dimension are replayed.
        preparedSnapshots.removeIf(s -> !s.snapshot().dim.equals(mc.f_91073_.m_46472_()));
        if (preparedSnapshots.isEmpty()) return;

        SkySnapshot snap = preparedSnapshots.get(0).snapshot();
        // The pass is set up once, using the first snapshot's projection and model-view matrices,
        // even when several snapshots follow.
        SkyLateRenderState.prepareMainTargetPass(snap.projectionMatrix(), snap.modelViewMatrix());
        try {
            for (PreparedSnapshot prepared : preparedSnapshots) {
                snap = prepared.snapshot();
                PoseStack ps = new PoseStack();
                ps.m_85850_().m_252922_().set(snap.poseMatrix());
                // Each snapshot gets a fresh PoseStack seeded with its stored pose, but the camera
                // is read from the current client state.
                Camera camera = mc.f_91063_.m_109153_();

                for (SkyRendererManager.ActiveRenderer entry : prepared.renderers()) {
                    // Enabled state is checked again for each renderer. An exception from one
                    // renderer is printed, and the others still run.
                    if (!entry.context().isHasEnable()) continue;
                    try {
                        entry.renderer().renderLate(
                                ps, snap.projectionMatrix(), snap.partialTick(), camera, snap.isFoggy()
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            // finishMainTargetPass runs in finally, so the pass prepared above is closed even if
            // the loop throws.
            SkyLateRenderState.finishMainTargetPass();
        }
    }

    public static void clear() {
        QUEUE.clear();
    }
}
