// Stand-in for Minecraft's FogShape (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE(0),
    CYLINDER(1);

    private final int index;

    FogShape(int index) { this.index = index; }

    public int m_202324_() { return index; }
}
