/*
 * Generates screen-space colored quads for two overlays, acid rain streaks and a blood moon edge
 * mist with rising motes, and hands every quad to a caller-supplied Quads callback. draw clamps
 * both strengths to 0..1 and runs each pass only when its strength exceeds 0.001. Each streak or
 * mote takes its lane, speed and seed from an integer hash of its index, and motion comes only
 * from ticks, so equal inputs give equal quads. rect clips every quad to the screen and drops
 * empty or transparent ones.
 */
package com.solsanor.client.render.hud;

public final class WeatherPixelPattern {

    /**
     * Upper bound for one draw: 28 streaks with two quads each, plus extra splashes on i = 0, 4,
     * ..., 24 (seven), gives 63; adding the blood pass's 40 gives 103.
     */
    public static final int MAX_QUADS = 103;
    /**
     * 24 edge quads (6 bands × 4 sides) plus 16 mote quads (8 motes × 2).
     */
    public static final int BLOOD_MAX_QUADS = 40;

    @FunctionalInterface
    public interface Quads {
        /**
         * Each corner carries its own packed ARGB color, so callers can shade gradients across a
         * quad.
         */
        void fill(float x0, float y0, int c0,
                  float x1, float y1, int c1,
                  float x2, float y2, int c2,
                  float x3, float y3, int c3);
    }

    private WeatherPixelPattern() {}

    public static void draw(int width, int height, double ticks, float acidRain, float bloodMoonMist, Quads quads) {
        if (width <= 0 || height <= 0) return;
        // Non-finite ticks fall back to 0 so the sine and modulo terms below stay finite.
        if (!Double.isFinite(ticks)) ticks = 0;
        acidRain = strength(acidRain);
        bloodMoonMist = strength(bloodMoonMist);

        if (acidRain > 0.001F) {
            for (int i = 0; i < 28; i++) {
                int hash = mix(i * 9137 + 41);
                double laneNoise = (hash & 0xffff) / 65535.0D;
                // speedNoise spans 0.42..1.27 pixels per tick, taken from hash bits 16..23, while
                // laneNoise from the low 16 bits picks the column.
                double speedNoise = 0.42D + ((hash >>> 16) & 0xff) / 255.0D * 0.85D;
                int x = (int) (laneNoise * width + Math.sin(ticks * 0.009D + i) * 2.0D);
                // y wraps over height + 28 and is shifted up 14, so a streak enters above the top
                // edge and leaves below the bottom before reappearing; i × 39.73 staggers the
                // streaks.
                int y = (int) ((ticks * speedNoise + i * 39.73D) % (height + 28F)) - 14;
                // Length is 8..15 px, from hash bits 24..26.
                int length = 8 + ((hash >>> 24) & 7);
                // Keep the center of the screen clear of streaks
                if (x > width * 0.32D && x < width * 0.68D && y + length > height * 0.28D && y < height * 0.72D)
                    continue;
                // Base alpha rises from 28 to 60 with laneNoise and scales with strength; color
                // caps it at 48, so laneNoise 1 at full strength draws the head at 48.
                int base = (int) ((28 + 32 * laneNoise) * acidRain);
                // A streak is a 1-px tail at half alpha and a brighter 3-px head overlapping its
                // bottom; every fourth streak also gets a 3-px-wide splash at a third of the
                // alpha.
                rect(quads, width, height, x, y, x + 1, y + length, base / 2, 0x9DBB66);
                rect(quads, width, height, x, y + length - 2, x + 1, y + length + 1, base, 0xC5D789);
                if ((i & 3) == 0)
                    rect(quads, width, height, x - 1, y + length + 1, x + 2, y + length + 2, base / 3, 0x8BA759);
            }
        }

        if (bloodMoonMist > 0.001F) {
            bloodEdge(width, height, ticks, bloodMoonMist, quads);
            bloodMotes(width, height, ticks, bloodMoonMist, quads);
        }
    }

    private static void bloodEdge(int width, int height, double ticks, float strength, Quads quads) {
        float mistWidth = width * 0.15F;
        float mistHeight = height * 0.17F;
        // The pulse swings between 0.76 and 1.0 over a 260-tick period.
        double pulse = 0.88D + 0.12D * Math.sin(ticks * (Math.PI * 2D / 260D));
        // Six nested rings run from the screen edge inward, with band b covering fractions
        // b/6..(b+1)/6 of 15% of the width and 17% of the height. Alpha follows (1 - f)^2.4,
        // peaking at 36 × strength × pulse on the outer edge and reaching 0 at the innermost
        // boundary.
        for (int band = 0; band < 6; band++) {
            float outer = band / 6F;
            float inner = (band + 1) / 6F;
            double outerFalloff = Math.pow(1F - outer, 2.4D);
            double innerFalloff = Math.pow(1F - inner, 2.4D);
            float ox0 = mistWidth * outer, oy0 = mistHeight * outer, ox1 = width - ox0, oy1 = height - oy0;
            float ix0 = mistWidth * inner, iy0 = mistHeight * inner, ix1 = width - ix0, iy1 = height - iy0;
            int outerColor = color((int) Math.round(36 * strength * pulse * outerFalloff), 0x5B101B);
            int innerColor = color((int) Math.round(36 * strength * pulse * innerFalloff), 0x5B101B);
            // The four fills are the top, bottom, left and right trapezoids, and their inner
            // corners take innerColor, so vertex interpolation shades the gradient across each
            // band.
            quads.fill(ox0, oy0, outerColor, ix0, iy0, innerColor, ix1, iy0, innerColor, ox1, oy0, outerColor);
            quads.fill(ox1, oy1, outerColor, ix1, iy1, innerColor, ix0, iy1, innerColor, ox0, oy1, outerColor);
            quads.fill(ox0, oy1, outerColor, ix0, iy1, innerColor, ix0, iy0, innerColor, ox0, oy0, outerColor);
            quads.fill(ox1, oy0, outerColor, ix1, iy0, innerColor, ix1, iy1, innerColor, ox1, oy1, outerColor);
        }
    }

    private static void bloodMotes(int width, int height, double ticks, float strength, Quads quads) {
        for (int i = 0; i < 8; i++) {
            int hash = mix(i * 3911 + 107);
            double seed = (hash & 0xffff) / 65535.0D;
            // Each mote has its own period of 560 + 53·i ticks and a phase offset from its seed;
            // subtracting the floor keeps cycle in 0..1.
            double cycle = ticks / (560D + i * 53D) + seed;
            cycle -= Math.floor(cycle);
            double envelope = Math.sin(Math.PI * cycle);
            // sin² fades the mote in and out, peaking at 30 × strength at mid-cycle.
            int alpha = (int) Math.round(30 * strength * envelope * envelope);
            float side = (float) (width * (0.018D + seed * 0.105D) + Math.sin(ticks * 0.006D + i) * 1.2D);
            // Even motes hug the left edge and odd ones the right, 1.8% to 12.3% of the width in,
            // with a 1.2-px sway; y climbs from the bottom at cycle 0 to the top at cycle 1.
            float x = (i & 1) == 0 ? side : width - side;
            float y = (float) (height * (1.0D - cycle));
            int color = i % 3 == 0 ? 0xA49A8D : 0xB87676;
            rect(quads, width, height, x, y, x + 1, y + 1, alpha, color);
            rect(quads, width, height, x, y + 1, x + 1, y + 3, alpha / 4, color);
        }
    }

    private static void rect(Quads quads, int width, int height, float x0, float y0, float x1, float y1, int alpha, int rgb) {
        x0 = Math.max(0, x0);
        y0 = Math.max(0, y0);
        x1 = Math.min(width, x1);
        y1 = Math.min(height, y1);
        // Clipping first lets a partly offscreen streak still draw its visible part, and
        // zero-alpha rects are dropped so faded motes emit nothing.
        if (x1 <= x0 || y1 <= y0 || alpha <= 0) return;
        int color = color(alpha, rgb);
        quads.fill(x0, y0, color, x0, y1, color, x1, y1, color, x1, y0, color);
    }

    private static float strength(float value) {
        return Float.isFinite(value) ? Math.max(0F, Math.min(1F, value)) : 0F;
    }

    private static int color(int alpha, int rgb) {
        // Alpha is clamped to 0..48, so no quad is more than about 19% opaque; every caller passes
        // a 24-bit RGB, so the OR leaves alpha intact.
        return Math.max(0, Math.min(48, alpha)) << 24 | rgb;
    }

    /**
     * Rounds of xor-shift and multiply spread small sequential inputs across all 32 bits, so the
     * lane, speed and length bits differ between neighboring indices.
     */
    private static int mix(int x) {
        x ^= x >>> 16;
        x *= 0x7feb352d;
        x ^= x >>> 15;
        return x * 0x846ca68b;
    }
}
