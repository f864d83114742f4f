// Stand-in for Minecraft's VertexConsumer (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
