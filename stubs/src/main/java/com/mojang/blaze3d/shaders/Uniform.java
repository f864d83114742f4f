// Stand-in for Minecraft's Uniform (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A shader uniform that keeps the last values set so they can be read back. */
public class Uniform {
    private final String name;
    private float[] floatValues = new float[0];
    private int[] intValues = new int[0];

    public Uniform(String name) { this.name = name; }

    public String getName() { return name; }

    /** The initial values a shader definition gives. */
    public void setInitial(boolean ints, float[] values) {
        if (ints) {
            intValues = new int[values.length];
            for (int i = 0; i < values.length; i++) intValues[i] = (int) values[i];
        } else {
            floatValues = values.clone();
        }
    }

    public float[] getFloatValues() { return floatValues.clone(); }


    /**
     * Setters replace the array with one of the given length and upload nothing; Minecraft's
     * writes into its fixed-size buffer for upload.
     */
    public void m_5985_(float x) { floatValues = new float[]{x}; }

    public void m_5889_(float x, float y, float z) { floatValues = new float[]{x, y, z}; }

    public void m_142276_(Vector3f v) { m_5889_(v.x(), v.y(), v.z()); }

    public void m_5805_(float x, float y, float z, float w) { floatValues = new float[]{x, y, z, w}; }

    public void m_142617_(int x) { intValues = new int[]{x}; }

    public void m_7971_(float x, float y) { floatValues = new float[]{x, y}; }

    public void m_5679_(Matrix4f matrix) { floatValues = matrix.get(new float[16]); }
}
