// Stand-in for Minecraft's Uniform (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.shaders;

public class Uniform {
}
