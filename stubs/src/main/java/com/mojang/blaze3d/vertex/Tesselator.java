// Stand-in for Minecraft's Tesselator (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
