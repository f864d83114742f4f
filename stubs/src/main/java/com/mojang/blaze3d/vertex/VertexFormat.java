// Stand-in for Minecraft's VertexFormat (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final int vertexSize;

    public VertexFormat(List<VertexFormatElement> elements) {
        this.elements = List.copyOf(elements);
        this.vertexSize = elements.stream().mapToInt(VertexFormatElement::getByteSize).sum();
    }


    public int m_86020_() { return vertexSize; }

    /**
     * Only four of Minecraft's modes, without their per-primitive sizes.
     */
    public enum Mode {
        DEBUG_LINES,
        TRIANGLES,
        TRIANGLE_FAN,
        QUADS
    }
}
