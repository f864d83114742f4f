/*
 * Owns one GL framebuffer with two RGBA8 colour textures and a 24-bit depth renderbuffer, each
 * WIDTH by HEIGHT texels, plus a BitSet recording which cells have been baked. The static methods
 * view and slot turn a camera angle and a pose into a cell index. ready says whether that cell can
 * be shown, bake fills it, and close frees every GL object. All of this calls OpenGL directly, so
 * it must run on the thread that holds the GL context. bake and the constructor both restore the
 * previous framebuffer binding, so they can run in the middle of a frame.
 */
package com.solsanor.client.render.zombie;

import java.nio.ByteBuffer;
import java.util.BitSet;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import static org.lwjgl.opengl.GL43.*;

/**
 * Pre-rendered pictures of a far zombie: 16 views around it (columns) by 32 poses (rows: four
 * clips, idle or walking, calm or aggressive, of eight walk frames each). Each cell is baked once
 * on demand into a colour and a normal texture; the impostor pipeline then draws far zombies as
 * quads showing their cell.
 */
public final class ZombieImpostorAtlas implements AutoCloseable {
    public static final int VIEWS = 16, ROWS = 32, CELL_WIDTH = 64, CELL_HEIGHT = 128;
    /**
     * The atlas is 16 × 64 = 1024 texels wide and 32 × 128 = 4096 texels tall. Each cell is twice
     * as tall as it is wide, to fit a standing body.
     */
    public static final int WIDTH = VIEWS * CELL_WIDTH, HEIGHT = ROWS * CELL_HEIGHT;
    /**
     * Two triangles of a unit quad centred on the origin, nine floats a vertex (position, uv,
     * normal, bone) as ZombieGpuPipeline.Mesh reads them.
     */
    public static final float[] QUAD = {
            -0.5F, -0.5F, 0F, 0F, 1F, 0F, 0F, 1F, 0F,
            0.5F, -0.5F, 0F, 1F, 1F, 0F, 0F, 1F, 0F,
            0.5F, 0.5F, 0F, 1F, 0F, 0F, 0F, 1F, 0F,
            -0.5F, -0.5F, 0F, 0F, 1F, 0F, 0F, 1F, 0F,
            0.5F, 0.5F, 0F, 1F, 0F, 0F, 0F, 1F, 0F,
            -0.5F, 0.5F, 0F, 0F, 0F, 0F, 0F, 1F, 0F
    };
    /**
     * One view every 2π/16 radians, which is 22.5 degrees.
     */
    private static final float STEP = (float) (2.0 * Math.PI / VIEWS);
    /**
     * The walk cycle divided into eight frames of π/4 radians each.
     */
    private static final float FRAME_STEP = (float) (2.0 * Math.PI / 8.0);

    /**
     * One bit per cell, 16 × 32 = 512 bits in all. Bits are set only by bake and cleared only by
     * close.
     */
    private final BitSet baked = new BitSet(VIEWS * ROWS);
    private int color, normal, depth, framebuffer;

    /** The column whose baked view faces a camera at this angle around the zombie. */
    public static int view(float angleRad) {
        // Rounds to the nearest view. For example, 0.4 rad divided by about 0.3927 gives 1.02,
        // which is column 1. floorMod wraps negative angles and full turns: -0.4 rad gives column
        // 15, and 2π gives column 0.
        return Math.floorMod(Math.round(angleRad / STEP), VIEWS);
    }

    /**
     * The cell for a view and pose: the clip is 1 when moving plus 2 when aggressive, and a
     * moving zombie's frame is its eighth of the walk cycle (idle zombies use frame 0).
     */
    public static int slot(int view, float walkPos, boolean moving, boolean aggressive) {
        // Bit 0 means moving and bit 1 means aggressive, which gives clips 0 to 3.
        int clip = (moving ? 1 : 0) | (aggressive ? 2 : 0);
        // For example, a walkPos of 1.0 divided by about 0.785 floors to 1, so the frame is 1. A
        // walkPos of 7.0 gives 8, which wraps to frame 0. floorMod also keeps negative positions
        // within 0 to 7.
        int frame = moving ? Math.floorMod((int) Math.floor(walkPos / FRAME_STEP), 8) : 0;
        // The row is clip × 8 + frame, and the cell is row × 16 + view. For a moving, aggressive
        // zombie (clip 3) on frame 1 at view 5, that is (24 + 1) × 16 + 5 = 405.
        return (clip * 8 + frame) * VIEWS + Math.floorMod(view, VIEWS);
    }

    public ZombieImpostorAtlas() {
        // If a RuntimeException is thrown part way through, the catch block calls close to delete
        // whatever was already created, then rethrows. Handles that were never created are still 0
        // and are skipped.
        try {
            color = texture();
            normal = texture();
            depth = glGenRenderbuffers();
            glBindRenderbuffer(GL_RENDERBUFFER, depth);
            glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT24, WIDTH, HEIGHT);
            // The caller's framebuffer binding is saved here and restored before the status check
            // can throw.
            int previous = glGetInteger(GL_FRAMEBUFFER_BINDING);
            framebuffer = glGenFramebuffers();
            glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, color, 0);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT1, GL_TEXTURE_2D, normal, 0);
            glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, depth);
            // Both colour attachments are made draw targets, so a shader with two outputs fills
            // the colour and normal textures in one pass.
            glDrawBuffers(new int[]{GL_COLOR_ATTACHMENT0, GL_COLOR_ATTACHMENT1});
            int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
            glBindFramebuffer(GL_FRAMEBUFFER, previous);
            if (status != GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Impostor atlas framebuffer incomplete: " + status);
        } catch (RuntimeException error) { close(); throw error; }
    }

    /**
     * Allocates the full atlas with no initial data. Nearest filtering stops neighbouring cells
     * from blending into each other when a cell is sampled, and edge clamping stops the border
     * cells from wrapping to the opposite side.
     */
    private static int texture() {
        int id = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, id);
        // Casting null to ByteBuffer selects the buffer overload and leaves the texels undefined
        // until each cell is baked.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, WIDTH, HEIGHT, 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer) null);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        return id;
    }

    public boolean ready(int slot) {
        // A negative slot always returns false. A slot beyond the last set bit also reads false
        // from the BitSet.
        return slot >= 0 && baked.get(slot);
    }

    /**
     * Draws the posed mesh (palette from ZombieGpuMesh.impostorPalette, which places the body
     * three units in front of the camera) into the slot's cell, restoring the framebuffer and
     * viewport afterwards.
     */
    public void bake(int slot, ZombieGpuPipeline baker, ZombieGpuPipeline.Mesh mesh, float[] palette, int skinTex, int lightmap) {
        // The framebuffer binding, the viewport and the scissor enable flag are saved here. The
        // finally block puts them back even if the draw throws.
        int previous = glGetInteger(GL_FRAMEBUFFER_BINDING);
        int[] viewport = new int[4];
        glGetIntegerv(GL_VIEWPORT, viewport);
        boolean scissor = glIsEnabled(GL_SCISSOR_TEST);
        try {
            // The cell's origin comes from the slot. Slot 405 lies in column 405 % 16 = 5 and row
            // 405 / 16 = 25, so x = 320 and y = 3200.
            int x = (slot % VIEWS) * CELL_WIDTH, y = (slot / VIEWS) * CELL_HEIGHT;
            glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
            glViewport(x, y, CELL_WIDTH, CELL_HEIGHT);
            // glClear ignores the viewport but respects the scissor box. Without the scissor, this
            // clear would wipe every cell baked so far.
            glEnable(GL_SCISSOR_TEST);
            glScissor(x, y, CELL_WIDTH, CELL_HEIGHT);
            // Cleared to fully transparent black, so the cell shows only the body and nothing
            // around it.
            glClearColor(0F, 0F, 0F, 0F);
            glClearDepth(1.0);
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
            // The orthographic box is 1.25 wide by 2.5 tall, the same 1:2 ratio as a 64 by 128
            // cell, so the body is not stretched.
            Matrix4f projection = new Matrix4f().ortho(-0.625F, 0.625F, -1.25F, 1.25F, 0.1F, 10F);
            // Uses an identity view matrix and two fixed, normalised light directions that mirror
            // each other in x and z, so every cell is lit the same way.
            ZombieGpuPipeline.Frame frame = new ZombieGpuPipeline.Frame(projection, new Matrix4f(),
                    new Vector3f(0.2F, 1F, -0.7F).normalize(), new Vector3f(-0.2F, 1F, 0.7F).normalize(),
                    Float.MAX_VALUE, Float.MAX_VALUE, new float[]{0F, 0F, 0F, 0F}, 0);
            // Draws one instance placed at (0, 0, -3), three units in front of the camera, as the
            // class comment describes for the palette.
            baker.draw(mesh, palette, new float[]{0F, 0F, -3F, 2F}, 1, skinTex, lightmap, frame);
            // The cell is marked only after draw returns. If draw throws, the cell stays unmarked
            // and ready keeps returning false for it.
            baked.set(slot);
        } finally {
            glBindFramebuffer(GL_FRAMEBUFFER, previous);
            glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            // The scissor test is turned off only if it was off before bake started.
            if (!scissor) glDisable(GL_SCISSOR_TEST);
        }
    }

    public int color() {
        return color;
    }

    public int normal() {
        return normal;
    }

    /** Zeroes every handle, so a second close deletes nothing twice. */
    @Override
    public void close() {
        // Only non-zero handles are deleted, because a constructor that failed part way may have
        // left some handles at 0.
        if (framebuffer != 0) glDeleteFramebuffers(framebuffer);
        if (depth != 0) glDeleteRenderbuffers(depth);
        if (color != 0) glDeleteTextures(color);
        if (normal != 0) glDeleteTextures(normal);
        framebuffer = depth = color = normal = 0;
        // Clearing the bits makes ready return false for every cell.
        baked.clear();
    }
}
