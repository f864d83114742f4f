// Stand-in for Minecraft's BufferBuilder (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    public static class RenderedBuffer {
    }
}
