// Stand-in for Minecraft's Window (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.platform;

/**
 * The GUI scale is fixed at 1, so scaled sizes equal window sizes, unlike Minecraft.
 */
public class Window {
    private int width;
    private int height;
    private double guiScale = 1.0;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    public int getWidth() { return width; }

    public int getHeight() { return height; }


    public int m_85445_() { return (int) Math.ceil(width / guiScale); }

    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
}
