// Stand-in for Minecraft's VertexFormatElement (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    private final String usage;
    private final int byteSize;

    public VertexFormatElement(String usage, int byteSize) {
        this.usage = usage;
        this.byteSize = byteSize;
    }


    public int getByteSize() { return byteSize; }
}
