/*
 * Draws meteor entities as cached block-surface meshes and spreads the cost of building them over
 * many frames. Each meteor's footprint is split into 16-by-16 column tiles. Each tile walks its
 * surface faces with a cursor, turns block-model quads into shaded vertices, and uploads them to
 * GPU buffers in chunks. Static per-frame budgets (time, quads, uploads) are shared by every
 * meteor drawn in a frame, and a global byte cap evicts the least recently visible tiles. Callers
 * must run beginFrame once per frame and then setFrustum before the entities render, because
 * beginFrame clears the frustum and refills the budgets.
 */
package com.solsanor.client.render.entity.render;

import com.solsanor.level.register.entity.MeteorGeometry;
import com.solsanor.level.register.entity.MultiBlockMeteorEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.model.data.ModelData;

@OnlyIn(Dist.CLIENT)
public class MultiBlockMeteorRenderer extends EntityRenderer<MultiBlockMeteorEntity> {
    /**
     * Tile width along X and Z; an extentX of 20 gives tile starts -20, -4 and 12, and the last
     * tile is clamped to end at 20.
     */
    private static final int TILE_SIZE = 16;
    private static final int MAX_QUADS_PER_UPLOAD = 2048;
    private static final int MAX_QUADS_PER_FRAME = 4096;
    private static final int MAX_UPLOADS_PER_FRAME = 2;
    /**
     * One millisecond of baking per frame, shared by all meteors and drawn down by each bake call.
     */
    private static final long BAKE_BUDGET_NS = 1_000_000L;
    /**
     * 128 MiB cap on the summed byte size of all uploaded segments, enforced by makeRoom.
     */
    private static final long MAX_CACHE_BYTES = 128L * 1024L * 1024L;
    private static final int QUAD_BYTES = 4 * DefaultVertexFormat.f_85811_.m_86020_();
    /**
     * Meshes keyed by entity UUID string; lastSeen drives the periodic cleanup and lastVisible
     * drives byte-cap eviction.
     */
    private static final Map<String, MeteorMesh> CACHE = new LinkedHashMap<>();
    private static long frame;
    private static long remainingBakeNanos;
    private static long cacheBytes;
    private static int remainingQuads;
    private static int remainingUploads;
    /**
     * Compared by identity with the client's current level so a level change discards every mesh.
     */
    private static Object cachedLevel;
    /**
     * Null means tiles are not frustum-culled and all are treated as visible.
     */
    private static Frustum frameFrustum;

    private final BlockRenderDispatcher blockRenderer;
    private final RandomSource random = RandomSource.m_216335_(0L);

    /**
     * One uploaded GPU buffer; its byte count is added to cacheBytes on upload and subtracted
     * again on close.
     */
    private static final class Segment {
        final VertexBuffer buffer;
        final int bytes;
        Segment(VertexBuffer buffer, int bytes) {
            this.buffer = buffer;
            this.bytes = bytes;
        }
        void close() {
            buffer.close();
            cacheBytes -= bytes;
        }
    }

    /**
     * Column of the meteor whose baking can stop and resume across frames: the cursor, the open
     * builder and the pending quad list with its index hold the exact resume point.
     */
    private static final class Tile {
        final int minX, minZ, maxX, maxZ;
        final AABB bounds;
        final List<Segment> segments = new ArrayList<>();
        MeteorSurfaceCursor cursor;
        BufferBuilder builder;
        int quads;
        int pendingQuadIndex;
        MeteorSurfaceCursor.Face pendingFace;
        List<BakedQuad> pendingQuads = List.of();
        boolean complete;
        long lastVisible;

        Tile(MeteorGeometry geometry, int x, int z) {
            this.minX = x;
            this.minZ = z;
            this.maxX = Math.min(x + TILE_SIZE - 1, geometry.extentX());
            this.maxZ = Math.min(z + TILE_SIZE - 1, geometry.extentZ());
            // Bounds are in meteor-local block coordinates, padded half a block because quads are
            // centred on integer face coordinates.
            this.bounds = new AABB(minX - 0.5, -geometry.extentY() - 0.5, minZ - 0.5,
                    maxX + 0.5, geometry.extentY() + 0.5, maxZ + 0.5);
            this.cursor = new MeteorSurfaceCursor(geometry, minX, minZ, maxX, maxZ);
        }

        void close() {
            for (Segment segment : segments) segment.close();
            segments.clear();
            if (builder != null) builder.m_85730_();
            builder = null;
            pendingQuadIndex = 0;
            quads = 0;
            pendingFace = null;
            pendingQuads = List.of();
        }

        /**
         * Unlike close, also resets the cursor and completion flag, so an evicted tile is rebuilt
         * from scratch the next time it is visible.
         */
        void evict(MeteorGeometry geometry) {
            close();
            complete = false;
            cursor = new MeteorSurfaceCursor(geometry, minX, minZ, maxX, maxZ);
        }
    }

    private static final class MeteorMesh {
        final MeteorGeometry geometry;
        final List<Tile> tiles = new ArrayList<>();
        long lastSeen;

        MeteorMesh(MeteorGeometry geometry) {
            this.geometry = geometry;
            // Tiles cover -extent to +extent inclusive on both axes, row by row along X.
            for (int z = -geometry.extentZ(); z <= geometry.extentZ(); z += TILE_SIZE) {
                for (int x = -geometry.extentX(); x <= geometry.extentX(); x += TILE_SIZE) {
                    tiles.add(new Tile(geometry, x, z));
                }
            }
        }

        void close() {
            for (Tile tile : tiles) tile.close();
        }
    }

    public MultiBlockMeteorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.m_234597_();
        this.f_114477_ = 0.0F;
    }

    public static void beginFrame() {
        Object level = Minecraft.m_91087_().f_91073_;
        if (cachedLevel != level) {
            clearCaches();
            cachedLevel = level;
        }
        // The frame counter is the clock for lastSeen, lastVisible and the 20- and 60-frame
        // cadences below.
        frame++;
        frameFrustum = null;
        remainingBakeNanos = BAKE_BUDGET_NS;
        remainingQuads = MAX_QUADS_PER_FRAME;
        remainingUploads = MAX_UPLOADS_PER_FRAME;

        // Periodically drop meshes that have not been rendered for a while
        if (frame % 60L == 0L) {
            Iterator<MeteorMesh> iterator = CACHE.values().iterator();
            while (iterator.hasNext()) {
                MeteorMesh mesh = iterator.next();
                // A mesh not drawn for more than 600 frames is closed, which frees its segments'
                // byte count.
                if (frame - mesh.lastSeen > 600L) {
                    mesh.close();
                    iterator.remove();
                }
            }
        }
    }

    public static void setFrustum(Frustum frustum) {
        frameFrustum = frustum;
    }

    @Override
    public boolean m_5523_(MultiBlockMeteorEntity entity, Frustum frustum, double x, double y, double z) {
        // A meteor outside the stages that show a surface loses its cached mesh as well as being
        // culled.
        if (!showsSurface(entity)) {
            invalidateCache(entity.m_20149_());
            return false;
        }
        MeteorGeometry g = entity.getMeteorGeometry();
        Vec3 offset = entity.getMeteorRenderOffset();
        // Tests a box around the whole meteor, padded by one block, at the entity position plus
        // its render offset.
        return frustum.m_113029_(new AABB(
                entity.m_20185_() + offset.f_82479_ - g.extentX() - 1.0,
                entity.m_20186_() + offset.f_82480_ - g.extentY() - 1.0,
                entity.m_20189_() + offset.f_82481_ - g.extentZ() - 1.0,
                entity.m_20185_() + offset.f_82479_ + g.extentX() + 1.0,
                entity.m_20186_() + offset.f_82480_ + g.extentY() + 1.0,
                entity.m_20189_() + offset.f_82481_ + g.extentZ() + 1.0));
    }

    @Override
    public void m_7392_(MultiBlockMeteorEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        if (entity.m_213877_() || !showsSurface(entity)) {
            invalidateCache(entity.m_20149_());
            return;
        }

        MeteorGeometry geometry = entity.getMeteorGeometry();
        String key = entity.m_20149_();
        MeteorMesh mesh = CACHE.get(key);
        // Geometry is compared by reference, so any new geometry object forces a full rebake.
        if (mesh == null || mesh.geometry != geometry) {
            invalidateCache(key);
            mesh = new MeteorMesh(geometry);
            CACHE.put(key, mesh);
        }
        mesh.lastSeen = frame;

        Vec3 offset = entity.getMeteorRenderOffset();
        // Interpolated world position plus offset; it moves the local tile bounds into world space
        // for culling and sorting.
        double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()) + offset.f_82479_;
        double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) + offset.f_82480_;
        double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()) + offset.f_82481_;

        // Bake tiles nearest to the camera first
        Vec3 camera = this.f_114476_.f_114358_.m_90583_();
        // Re-sorting runs every 20 frames, or when the first tile has never been visible, as on a
        // fresh mesh, so nearer tiles use the shared budget first.
        if (frame % 20L == 0L || mesh.tiles.get(0).lastVisible == 0L) {
            mesh.tiles.sort(Comparator.comparingDouble(t -> t.bounds.m_82399_().m_82520_(x, y, z).m_82557_(camera)));
        }

        pose.m_85836_();
        pose.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        RenderType renderType = RenderType.m_110451_();
        boolean stateStarted = false;
        try {
            for (Tile tile : mesh.tiles) {
                // Hidden tiles are neither baked nor stamped, so they become the first candidates
                // for eviction.
                if (frameFrustum != null && !frameFrustum.m_113029_(tile.bounds.m_82386_(x, y, z))) continue;

                tile.lastVisible = frame;
                // Baking needs all three budgets; the deadline handed to bake is the time left in
                // this frame's shared budget.
                if (!tile.complete && remainingBakeNanos > 0L && remainingQuads > 0 && remainingUploads > 0) {
                    long started = System.nanoTime();
                    bake(geometry, tile, started + remainingBakeNanos);
                    // Time spent is subtracted and clamped at zero so later tiles and meteors in
                    // the same frame skip baking.
                    remainingBakeNanos = Math.max(0L, remainingBakeNanos - (System.nanoTime() - started));
                }
                if (tile.segments.isEmpty()) continue;

                // Render-type state is set up at most once, and only if some tile actually has a
                // segment to draw.
                if (!stateStarted) {
                    renderType.m_110185_();
                    stateStarted = true;
                }
                for (Segment segment : tile.segments) {
                    segment.buffer.m_85921_();
                    segment.buffer.m_253207_(pose.m_85850_().m_252922_(),
                            RenderSystem.getProjectionMatrix(), RenderSystem.getShader());
                }
            }
        } finally {
            // Runs even if drawing throws, so the buffer is unbound, the state is cleared only if
            // it was set, and the pushed pose is popped.
            VertexBuffer.m_85931_();
            if (stateStarted) renderType.m_110188_();
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    private static boolean showsSurface(MultiBlockMeteorEntity entity) {
        return switch (entity.getMeteorStage()) {
            case FLYING, CALCULATING, PLACEMENT -> true;
            default -> false;
        };
    }

    private void bake(MeteorGeometry geometry, Tile tile, long deadline) {
        // Each pass emits at most one quad; the loop exits when the quad or upload budget is spent
        // or the deadline passes, leaving the tile resumable.
        while (remainingQuads > 0 && remainingUploads > 0 && System.nanoTime() < deadline) {
            // A full builder left by an earlier failed upload is retried before any new quad is
            // added.
            if (tile.quads >= MAX_QUADS_PER_UPLOAD && !upload(tile)) return;

            if (tile.pendingQuadIndex >= tile.pendingQuads.size()) {
                tile.pendingFace = tile.cursor.next();
                // A null face means the cursor is exhausted: the remaining quads are flushed and
                // the tile is marked complete.
                if (tile.pendingFace == null) {
                    if (tile.quads > 0 && !upload(tile)) return;
                    if (tile.builder != null) {
                        tile.builder.m_85730_();
                        tile.builder = null;
                    }
                    tile.complete = true;
                    tile.pendingQuads = List.of();
                    return;
                }

                MeteorSurfaceCursor.Face face = tile.pendingFace;
                BlockState state = geometry.stateAt(face.x(), face.y(), face.z());
                // The shared random is reset with seed 0 before each lookup, so the same face
                // yields the same quads on every bake.
                random.m_188584_(0L);
                tile.pendingQuads = blockRenderer.m_110910_(state).getQuads(
                        state, face.direction(), random, ModelData.EMPTY, RenderType.m_110451_());
                tile.pendingQuadIndex = 0;
                // Faces whose model has no quads on that side are skipped without spending the
                // quad budget.
                if (tile.pendingQuads.isEmpty()) continue;
            }

            if (tile.builder == null) {
                // Sized for one full upload, since the builder is uploaded as soon as it reaches
                // MAX_QUADS_PER_UPLOAD quads.
                tile.builder = new BufferBuilder(MAX_QUADS_PER_UPLOAD * QUAD_BYTES);
                tile.builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85811_);
            }
            emitQuad(tile.builder, tile.pendingFace, tile.pendingQuads.get(tile.pendingQuadIndex++));
            tile.quads++;
            remainingQuads--;
            if (tile.quads >= MAX_QUADS_PER_UPLOAD && !upload(tile)) return;
        }
    }

    private static void emitQuad(BufferBuilder builder, MeteorSurfaceCursor.Face face, BakedQuad quad) {
        int[] data = quad.m_111303_();
        // Ints per vertex; the code reads position from slots 0 to 2, packed colour from slot 3
        // and texture coordinates from 4 and 5.
        int stride = data.length / 4;
        // Fixed per-face shading
        float shade = switch (face.direction()) {
            case UP -> 1.0f;
            case DOWN -> 0.55f;
            case NORTH, SOUTH -> 0.8f;
            default -> 0.68f;
        };
        for (int i = 0; i < 4; i++) {
            int offset = i * stride;
            int color = data[offset + 3];
            // Block-model positions run from 0 to 1, so subtracting 0.5 centres each quad on its
            // face coordinate.
            builder.m_5483_(
                            Float.intBitsToFloat(data[offset]) + face.x() - 0.5,
                            Float.intBitsToFloat(data[offset + 1]) + face.y() - 0.5,
                            Float.intBitsToFloat(data[offset + 2]) + face.z() - 0.5)
                    .m_6122_((int) ((color & 255) * shade), (int) ((color >>> 8 & 255) * shade),
                            (int) ((color >>> 16 & 255) * shade), 255)
                    .m_7421_(Float.intBitsToFloat(data[offset + 4]), Float.intBitsToFloat(data[offset + 5]))
                    .m_85969_(15728880)
                    .m_5601_(face.direction().m_122429_(), face.direction().m_122430_(), face.direction().m_122431_())
                    .m_5752_();
        }
    }

    private static boolean upload(Tile tile) {
        int bytes = tile.quads * QUAD_BYTES;
        // If no other tile can be evicted, upload fails and the builder is kept, so the same tile
        // retries on a later bake.
        if (!makeRoom(bytes, tile)) return false;
        BufferBuilder.RenderedBuffer rendered = tile.builder.m_231175_();
        VertexBuffer vbo = new VertexBuffer(VertexBuffer.Usage.STATIC);
        try {
            vbo.m_85921_();
            vbo.m_231221_(rendered);
        } catch (RuntimeException failure) {
            vbo.close();
            throw failure;
        } finally {
            VertexBuffer.m_85931_();
        }
        tile.segments.add(new Segment(vbo, bytes));
        cacheBytes += bytes;
        tile.builder.m_85730_();
        tile.builder = null;
        tile.quads = 0;
        // Only a successful upload spends one of the frame's uploads and resets the tile's quad
        // count.
        remainingUploads--;
        return true;
    }

    // Evicts the least recently visible tiles until the new upload fits in the cache budget
    private static boolean makeRoom(int bytes, Tile current) {
        while (cacheBytes + bytes > MAX_CACHE_BYTES) {
            Tile oldest = null;
            MeteorGeometry geometry = null;
            for (MeteorMesh mesh : CACHE.values()) {
                for (Tile candidate : mesh.tiles) {
                    if (candidate != current && !candidate.segments.isEmpty()
                            && (oldest == null || candidate.lastVisible < oldest.lastVisible)) {
                        oldest = candidate;
                        geometry = mesh.geometry;
                    }
                }
            }
            // Returning false leaves cacheBytes unchanged, so the caller keeps its data for a
            // later attempt.
            if (oldest == null) return false;
            oldest.evict(geometry);
        }
        return true;
    }

    /**
     * Safe to call for unknown UUIDs; it does nothing when no mesh is cached.
     */
    public static void invalidateCache(String uuid) {
        MeteorMesh mesh = CACHE.remove(uuid);
        if (mesh != null) mesh.close();
    }

    public static void clearCaches() {
        for (MeteorMesh mesh : CACHE.values()) mesh.close();
        CACHE.clear();
        // Set to zero after the closes, which have already subtracted each segment's bytes.
        cacheBytes = 0L;
        frameFrustum = null;
        cachedLevel = null;
    }

    @Override
    public ResourceLocation m_5478_(MultiBlockMeteorEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
