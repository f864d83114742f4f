// Stand-in for Minecraft's FogShape (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.shaders;

public class FogShape {
}
