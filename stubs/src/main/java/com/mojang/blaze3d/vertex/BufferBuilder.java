// Stand-in for Minecraft's BufferBuilder (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Collects the vertices written between begin and end; each vertex is kept as its float values. */
public class BufferBuilder implements VertexConsumer {
    /**
     * capacity is only stored and vertices go into a growing list, where Minecraft's uses it as
     * the starting size of its byte buffer.
     */
    private final int capacity;
    private final List<float[]> vertices = new ArrayList<>();
    private final float[] current = new float[12];
    private boolean building;
    private VertexFormat format;
    private VertexFormat.Mode mode;
    private int[] defaultColor;

    public BufferBuilder(int capacity) { this.capacity = capacity; }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices.clear();
    }

    public boolean isBuilding() { return building; }

    public void m_85730_() {
        building = false;
        vertices.clear();
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(format, mode, new ArrayList<>(vertices));
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        current[0] = (float) x;
        current[1] = (float) y;
        current[2] = (float) z;
        if (defaultColor != null) m_6122_(defaultColor[0], defaultColor[1], defaultColor[2], defaultColor[3]);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        current[3] = r;
        current[4] = g;
        current[5] = b;
        current[6] = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        current[7] = u;
        current[8] = v;
        return this;
    }

    /**
     * Overlay and lightmap coordinates are dropped and have no slot in a stored vertex;
     * Minecraft's writes them when the format has them.
     */
    @Override
    public VertexConsumer m_7122_(int u, int v) { return this; }

    @Override
    public VertexConsumer m_7120_(int u, int v) { return this; }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        current[9] = x;
        current[10] = y;
        current[11] = z;
        return this;
    }

    @Override
    public void m_5752_() {
        if (!building) throw new IllegalStateException("Not building!");
        vertices.add(current.clone());
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) { defaultColor = new int[]{r, g, b, a}; }

    @Override
    public void m_141991_() { defaultColor = null; }

    public static class RenderedBuffer {
        private final VertexFormat format;
        private final VertexFormat.Mode mode;
        private final List<float[]> vertices;

        RenderedBuffer(VertexFormat format, VertexFormat.Mode mode, List<float[]> vertices) {
            this.format = format;
            this.mode = mode;
            this.vertices = vertices;
        }

        public VertexFormat format() { return format; }

        public VertexFormat.Mode mode() { return mode; }

        /** Each vertex: x, y, z, r, g, b, a, u, v, nx, ny, nz. */
        public List<float[]> vertices() { return vertices; }

        public int vertexCount() { return vertices.size(); }
    }
}
