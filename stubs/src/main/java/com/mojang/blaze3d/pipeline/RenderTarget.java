// Stand-in for Minecraft's RenderTarget (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
