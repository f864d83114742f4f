// Stand-in for Minecraft's VertexBuffer (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

public class VertexBuffer {
    public static class Usage {
    }
}
