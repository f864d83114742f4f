/*
 * Builds a deterministic meteor body from a radius and a seed. The constructor hashes seed + 0
 * through 4 with mix to fix the three axis scales, a banding phase and the material fractions, and
 * heightAt turns these into a per-column half height. contains, exposedFace and surfaceBandMin all
 * read heightAt, while stateAt hashes the seed with the block position to pick a material, so
 * equal inputs always give the same body.
 */
package com.solsanor.level.register.entity;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Procedural ellipsoid meteor body, described as a discrete heightfield that is symmetric above
 * and below y = 0.
 */
public final class MeteorGeometry {

    public static final int MAX_RADIUS = 24;

    private final int radius;
    private final long seed;
    private final double scaleX;
    private final double scaleY;
    private final double scaleZ;
    private final double phase;
    private final double basaltFraction;
    private final double magmaFraction;

    public MeteorGeometry(int radius, long seed) {
        // Radius is clamped to 1 through MAX_RADIUS; radius 1 is special-cased below as a single
        // block.
        this.radius = Mth.m_14045_(radius, 1, MAX_RADIUS);
        this.seed = seed;
        // X and Z scales fall in radius * [0.96, 1.06) and Y in radius * [0.86, 0.98), so the body
        // is slightly flattened.
        this.scaleX = this.radius * (0.96 + unit(mix(seed)) * 0.10);
        this.scaleY = this.radius * (0.86 + unit(mix(seed + 1L)) * 0.12);
        this.scaleZ = this.radius * (0.96 + unit(mix(seed + 2L)) * 0.10);
        this.phase = unit(mix(seed + 3L)) * Math.PI * 2.0;
        double composition = unit(mix(seed + 4L));
        // With composition c in [0, 1), basalt falls from 0.55 to 0.40 and magma from 0.36 to
        // 0.06, and the share left below the 0.95 cutoff is 0.04 + 0.45c.
        this.basaltFraction = 0.55 - composition * 0.15;
        this.magmaFraction = 0.36 - composition * 0.30;
    }

    public int radius() { return radius; }
    public long seed() { return seed; }
    public int extentX() { return (int) Math.ceil(scaleX); }
    /**
     * The 1.055 factor matches the largest value of the banding term in heightAt, so this extent
     * covers every column.
     */
    public int extentY() { return (int) Math.ceil(scaleY * 1.055); }
    public int extentZ() { return (int) Math.ceil(scaleZ); }

    /** Positive maximum vertical offset at a horizontal position, or -1 outside the footprint. */
    public int heightAt(int x, int z) {
        if (radius == 1) {
            return x == 0 && z == 0 ? 0 : -1;
        }
        double profile = 1.0 - (double) x * x / (scaleX * scaleX) - (double) z * z / (scaleZ * scaleZ);
        if (profile < 0.0) return -1;
        // Banding changes column heights by up to 5.5%; at the centre with scaleY 10, floor(10 *
        // bands) is 9 or 10.
        double bands = 1.0 + 0.055 * Math.sin(x * 0.17 + phase) * Math.cos(z * 0.15 - phase);
        return (int) Math.floor(scaleY * Math.sqrt(profile) * bands);
    }

    /** Lowest offset of the exposed surface band in a column, or -1 outside the footprint. */
    public int surfaceBandMin(int x, int z) {
        int height = heightAt(x, z);
        if (height < 0) return -1;
        // A neighbour outside the footprint returns -1, so edge columns get a band starting at 0;
        // with height 5 and lowest neighbour 3, the band starts at 4.
        int neighbouringDepth = Math.min(
                Math.min(heightAt(x - 1, z), heightAt(x + 1, z)),
                Math.min(heightAt(x, z - 1), heightAt(x, z + 1)));
        return Math.min(height, Math.max(0, neighbouringDepth + 1));
    }

    public boolean contains(int x, int y, int z) {
        int height = heightAt(x, z);
        return height >= 0 && y >= -height && y <= height;
    }

    public boolean exposedFace(int x, int y, int z, Direction direction) {
        return contains(x, y, z)
                && !contains(x + direction.m_122429_(), y + direction.m_122430_(), z + direction.m_122431_());
    }

    /** Deterministic per-block material chosen from a hash of the seed and position. */
    public BlockState stateAt(int x, int y, int z) {
        if (!contains(x, y, z)) return Blocks.f_50016_.m_49966_();
        if (radius == 1) return Blocks.f_50080_.m_49966_();
        // Each coordinate is multiplied by its own constant before the xor, so nearby blocks get
        // unrelated keys.
        long key = mix(seed ^ x * -7046029254386353131L ^ y * -4417276706812531889L ^ z * 1609587929392839161L);
        double value = unit(key);
        if (value < basaltFraction) return Blocks.f_50730_.m_49966_();
        if (value < basaltFraction + magmaFraction) return Blocks.f_50450_.m_49966_();
        // The remaining 5%, at 0.95 and above, becomes f_50723_.
        if (value < 0.95) return Blocks.f_50080_.m_49966_();
        return Blocks.f_50723_.m_49966_();
    }

    /** Average density factor of the body's material mix. */
    public double massFactor() {
        if (radius == 1) return 1.5;
        double iron = 0.95 - basaltFraction - magmaFraction;
        return basaltFraction + magmaFraction * 0.7 + iron * 1.5 + 0.08000000000000002;
    }

    public static long mix(long value) {
        // Each round xors in the high bits and then multiplies, spreading a change in any input
        // bit across the output.
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    private static double unit(long value) {
        // Keeps the top 53 bits and scales them into [0, 1).
        return (value >>> 11) * (1.0 / 9007199254740992.0);
    }
}
