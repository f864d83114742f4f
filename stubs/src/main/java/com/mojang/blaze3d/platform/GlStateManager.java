// Stand-in for Minecraft's GlStateManager (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.platform;

/** Keeps the GL bindings the project sets; no GL calls are made. */
public class GlStateManager {
    private static int program;
    private static int vertexArray;
    private static final java.util.Map<Integer, Integer> bufferBindings = new java.util.HashMap<>();
    private static final java.util.Map<Integer, Integer> framebufferBindings = new java.util.HashMap<>();
    private static int renderbuffer;

    /**
     * Every bind here only records its value and makes no GL call, unlike Minecraft, which calls
     * GL directly.
     */
    public static void _glUseProgram(int program) { GlStateManager.program = program; }

    public static void _glBindVertexArray(int array) { vertexArray = array; }

    public static void _glBindBuffer(int target, int buffer) { bufferBindings.put(target, buffer); }

    public static void _glBindFramebuffer(int target, int framebuffer) { framebufferBindings.put(target, framebuffer); }

    public static void _glBindRenderbuffer(int target, int renderbuffer) { GlStateManager.renderbuffer = renderbuffer; }

    public enum SourceFactor {
        ONE(1),
        SRC_ALPHA(770),
        ZERO(0);

        public final int value;

        SourceFactor(int value) { this.value = value; }
    }

    public enum DestFactor {
        ONE(1),
        ZERO(0);

        public final int value;

        DestFactor(int value) { this.value = value; }
    }
}
