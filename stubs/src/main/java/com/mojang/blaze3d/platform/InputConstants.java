// Stand-in for Minecraft's InputConstants (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static class Type {
    }
}
