// Stand-in for Minecraft's RenderSystem (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
