// Stand-in for Minecraft's NativeImage (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
