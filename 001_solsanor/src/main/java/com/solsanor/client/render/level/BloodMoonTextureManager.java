/*
 * Builds a 256x128 procedural sprite sheet of eight dark-red moon discs once, and hands out its
 * registered location for rendering. getTextureLocation lazily calls init, which runs
 * generateBloodMoonImage to lay out phases 0 to 7 in a 4x2 grid. generateSingleMoonPhase fills
 * each 64x64 cell, using generateNoiseField to draw smooth blotches. One seeded Random is shared
 * by every phase and pixel, so the image is the same on each run but depends on the exact order of
 * draws. cleanup clears the static state so that a later getTextureLocation builds the sheet
 * again.
 */
package com.solsanor.client.render.level;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Manages the blood moon texture with 8 phases in a 4x2 sprite sheet
 */
public class BloodMoonTextureManager {
    
    // Texture dimensions
    private static final int PHASE_SIZE = 64; // Each moon phase is 64x64 pixels
    private static final int COLS = 4; // 4 columns
    private static final int ROWS = 2; // 2 rows (8 phases total)
    private static final int TEXTURE_WIDTH = PHASE_SIZE * COLS; // 256
    private static final int TEXTURE_HEIGHT = PHASE_SIZE * ROWS; // 128
    
    /**
     * Null until init runs and again after cleanup; getTextureLocation returns this field as it
     * stands.
     */
    private static ResourceLocation bloodMoonTextureLocation;
    private static DynamicTexture bloodMoonTexture;
    private static boolean initialized = false;
    
    /**
     * Initialize the blood moon texture
     */
    public static synchronized void init() {
        // Because the method is synchronized and the flag is set before any work, repeated or
        // concurrent callers build and register the sheet only once.
        if (initialized) return;
        initialized = true;
        
        // Generate the texture procedurally
        NativeImage image = generateBloodMoonImage();
        
        // Create the dynamic texture
        bloodMoonTexture = new DynamicTexture(image);
        
        // Register it
        bloodMoonTextureLocation = Minecraft.m_91087_().m_91097_()
                .m_118490_("blood_moon_phases", bloodMoonTexture);
    }
    
    /**
     * Get the texture location for rendering
     */
    public static ResourceLocation getTextureLocation() {
        if (!initialized) {
            init();
        }
        return bloodMoonTextureLocation;
    }
    
    /**
     * Cleanup texture resources
     */
    public static void cleanup() {
        // Only a built texture has a location to pass back; the flag is then reset, so the next
        // getTextureLocation regenerates everything.
        if (bloodMoonTexture != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(bloodMoonTextureLocation);
            bloodMoonTexture = null;
        }
        bloodMoonTextureLocation = null;
        initialized = false;
    }
    
    /**
     * Generate the blood moon image with 8 phases
     */
    private static NativeImage generateBloodMoonImage() {
        NativeImage image = new NativeImage(TEXTURE_WIDTH, TEXTURE_HEIGHT, true);
        
        // Seed random for consistent generation
        Random random = new Random(14593470L);
        
        // Phases fill the grid row by row; phase 5, for example, lands at column 1, row 1, which
        // is pixel offset (64, 64).
        for (int phase = 0; phase < 8; phase++) {
            int col = phase % COLS;
            int row = phase / COLS;
            int offsetX = col * PHASE_SIZE;
            int offsetY = row * PHASE_SIZE;
            
            generateSingleMoonPhase(image, offsetX, offsetY, random, phase);
        }
        
        return image;
    }
    
    /**
     * Generate a single moon phase
     */
    private static void generateSingleMoonPhase(NativeImage image, int offsetX, int offsetY, Random phaseRandom, int phaseIndex) {
        float centerX = offsetX + PHASE_SIZE / 2f;
        float centerY = offsetY + PHASE_SIZE / 2f;
        // A radius of 30 leaves a 2-pixel margin inside each 64-pixel cell, with the disc centred
        // at offset plus 32.
        float radius = PHASE_SIZE / 2f - 2;
        
        float[][] lowFreqNoise = generateNoiseField(PHASE_SIZE, PHASE_SIZE, 8, phaseRandom);
        
        // The loops run x outer and y inner, and each inside pixel draws one grain value from the
        // shared Random, so reordering them changes the image.
        for (int px = 0; px < PHASE_SIZE; px++) {
            for (int py = 0; py < PHASE_SIZE; py++) {
                float dx = (px + offsetX) - centerX;
                float dy = (py + offsetY) - centerY;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                
                int imgX = offsetX + px;
                int imgY = offsetY + py;
                
                // Pixels beyond radius + 1.5 (31.5) are written fully transparent.
                if (dist > radius + 1.5f) {
                    image.m_84988_(imgX, imgY, 0x00000000);
                } else {
                    float edgeAlpha = 1.0f;
                    // In the 3-pixel band from 28.5 to 31.5, alpha falls linearly; at dist 30,
                    // edgeAlpha is (31.5 - 30) / 3 = 0.5, which gives alpha 127.
                    if (dist > radius - 1.5f) {
                        edgeAlpha = Math.max(0, (radius + 1.5f - dist) / 3.0f);
                    }
                    
                    // Natural blood moon material: black/red only. No green/orange palette.
                    float baseR = 110.0f;
                    float baseG = 10.0f;
                    float baseB = 6.0f;
                    
                    float bloodSpot = lowFreqNoise[px][py];
                    // Noise in [0,1) darkens by up to 38%, grain spans ±0.125 and shifts red by up
                    // to ±5, and radialFactor runs from 1 at the centre to 0.6 at the rim.
                    float darkness = 1.0f - (bloodSpot * 0.38f);
                    float grain = (phaseRandom.nextFloat() - 0.5f) * 0.25f;
                    float radialFactor = 1.0f - (dist / radius) * 0.4f;
                    
                    // For example, the centre pixel with noise 0.5 and zero grain gets darkness
                    // 0.81 and red 110 * 0.81 ≈ 89.
                    float finalR = (baseR + grain * 40) * darkness * radialFactor;
                    float finalG = (baseG + grain * 8) * darkness * radialFactor;
                    float finalB = (baseB + grain * 5) * darkness * radialFactor;
                    
                    int r = clamp(finalR, 0, 255);
                    int g = clamp(finalG, 0, 255);
                    int b = clamp(finalB, 0, 255);
                    int a = clamp((int)(255.0f * edgeAlpha), 0, 255);
                    
                    // The packed value has alpha in the top byte, then blue, then green, with red
                    // in the lowest byte.
                    int color = (a << 24) | (b << 16) | (g << 8) | r;
                    image.m_84988_(imgX, imgY, color);
                }
            }
        }
    }
    
    /**
     * Generate a simple noise field using value noise
     */
    private static float[][] generateNoiseField(int width, int height, int scale, Random random) {
        // The two extra grid points keep gx0 + 1 in range: for a width of 64 and scale 8, the grid
        // is 10 wide and the largest gx0 is 7.
        int gridWidth = (int) Math.ceil((double) width / scale) + 2;
        int gridHeight = (int) Math.ceil((double) height / scale) + 2;
        
        // Random values at grid points
        float[][] grid = new float[gridWidth][gridHeight];
        for (int x = 0; x < gridWidth; x++) {
            for (int y = 0; y < gridHeight; y++) {
                grid[x][y] = random.nextFloat();
            }
        }
        
        // Bilinear interpolation
        float[][] result = new float[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                float gx = (float) x / scale;
                float gy = (float) y / scale;
                
                int gx0 = (int) gx;
                int gy0 = (int) gy;
                float fracX = gx - gx0;
                float fracY = gy - gy0;
                
                // Smoothstep interpolation
                fracX = fracX * fracX * (3 - 2 * fracX);
                fracY = fracY * fracY * (3 - 2 * fracY);
                
                float v00 = grid[gx0][gy0];
                float v10 = grid[gx0 + 1][gy0];
                float v01 = grid[gx0][gy0 + 1];
                float v11 = grid[gx0 + 1][gy0 + 1];
                
                float v0 = v00 * (1 - fracX) + v10 * fracX;
                float v1 = v01 * (1 - fracX) + v11 * fracX;
                
                result[x][y] = v0 * (1 - fracY) + v1 * fracY;
            }
        }
        
        return result;
    }
    
    /**
     * Truncates toward zero before clamping, so 89.9 becomes 89 and any negative value becomes
     * min.
     */
    private static int clamp(float value, int min, int max) {
        int v = (int) value;
        return Math.max(min, Math.min(max, v));
    }
}
