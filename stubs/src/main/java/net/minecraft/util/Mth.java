// Stand-in for Minecraft's Mth (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util;

public class Mth {
    /**
     * This stub computes sine and cosine exactly, while Minecraft reads them from a precomputed
     * table, so its results differ slightly.
     */
    public static float m_14031_(float radians) { return (float) Math.sin(radians); }
    public static float m_14089_(float radians) { return (float) Math.cos(radians); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static int m_14167_(double v) { return (int) Math.ceil(v); }

    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    /**
     * This stub uses plain Math.atan2, while Minecraft uses its own table-based approximation.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    /** Linear interpolation from a to b by delta. */
    public static float m_14179_(float delta, float a, float b) { return a + delta * (b - a); }
    public static double m_14139_(double delta, double a, double b) { return a + delta * (b - a); }

    /** Moves current toward target by at most step. */
    public static float m_14121_(float current, float target, float step) {
        step = Math.abs(step);
        return current < target ? m_14036_(current + step, current, target) : m_14036_(current - step, target, current);
    }

    /** Angle in degrees wrapped into [-180, 180). */
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }

    private static float degreesDifference(float a, float b) { return m_14177_(b - a); }
    public static float m_14145_(float a, float b) { return Math.abs(degreesDifference(a, b)); }

    /** Turns the angle current toward target by at most maxDelta degrees, the short way round. */
    public static float m_14148_(float current, float target, float maxDelta) {
        float diff = degreesDifference(current, target);
        return current + m_14036_(diff, -maxDelta, maxDelta);
    }
}
