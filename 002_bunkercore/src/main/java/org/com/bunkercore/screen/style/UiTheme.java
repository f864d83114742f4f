/*
 * Holds one fixed dark palette as packed ARGB int constants and corner radii as floats, plus two
 * static helpers that adjust colors at draw time. Several values repeat those of
 * ComponentStyle.DARK_MODERN: TEXT, TEXT_FAINT, FIELD, FIELD_HOVER, ACCENT, BORDER, BORDER_HOVER
 * and the 6f radius. They are separate literals, so editing one side does not update the other.
 */
package org.com.bunkercore.screen.style;

/**
 * 亮黑现代 UI 主题常量。
 */
public final class UiTheme {

    // ===== 强调色 / 状态色 =====
    public static final int ACCENT          = 0xFF6C8BFF; // 主色
    public static final int ACCENT_BRIGHT   = 0xFF8FB0FF; // 高亮
    public static final int ACCENT_DEEP     = 0xFF4F6EF7; // 深色
    /**
     * The soft, glow and halo variants keep ACCENT's low 24 RGB bits and differ only in the alpha
     * byte, so they are translucent versions of the same hue.
     */
    public static final int ACCENT_SOFT     = 0x2A6C8BFF; // 柔光
    public static final int ACCENT_GLOW     = 0x506C8BFF; // 光晕
    public static final int ACCENT_HALO     = 0x336C8BFF; // 外晕

    public static final int SUCCESS         = 0xFF22C55E;
    public static final int SUCCESS_DEEP    = 0xFF15803D;
    public static final int SUCCESS_GLOW    = 0x6000E676;

    public static final int WARNING         = 0xFFF59E0B;
    public static final int WARNING_DEEP    = 0xFFB45309;
    public static final int DANGER          = 0xFFEF4444;
    public static final int INFO_BLUE       = 0xFF2563EB;

    // ===== 文本 =====
    public static final int TEXT            = 0xFFE2E8F0;
    public static final int TEXT_BRIGHT     = 0xFFFFFFFF;
    public static final int TEXT_MUTED      = 0xFF8B8B94;
    public static final int TEXT_FAINT      = 0xFF71717A;
    public static final int TEXT_DISABLED   = 0xFF52525B;

    // ===== 背景面板（亮黑） =====
    public static final int PANEL           = 0xEE1A1A22;
    public static final int PANEL_TOP       = 0xEE20202B;
    public static final int PANEL_SOLID     = 0xFF1A1A20;
    public static final int PANEL_CARD      = 0xCC121214;
    public static final int PANEL_CARD_TOP  = 0xD9151520;
    public static final int PANEL_SIDEBAR   = 0xE80E0E11;
    public static final int PANEL_RAISED    = 0xFF262629;
    public static final int PANEL_RAISED_HOVER = 0xFF323235;
    public static final int FIELD           = 0xFF2C2C2E;
    public static final int FIELD_HOVER     = 0xFF3D3D44;
    public static final int PANEL_HEADER    = 0xFF1E1E22;

    // ===== 边框 =====
    public static final int BORDER          = 0xFF3F3F46;
    public static final int BORDER_STRONG   = 0xFF52525B;
    public static final int BORDER_SOFT     = 0x22FFFFFF;
    public static final int BORDER_HOVER    = 0xFF6C8BFF;

    // ===== 阴影 =====
    public static final int SHADOW          = 0x60000000;
    public static final int SHADOW_DEEP     = 0x90000000;

    // ===== 圆角 =====
    public static final float RADIUS_PANEL  = 8f;
    public static final float RADIUS_CARD   = 6f;
    public static final float RADIUS_BUTTON = 6f;
    public static final float RADIUS_FIELD  = 4f;
    public static final float RADIUS_TAG    = 3f;

    /**
     * Private, so the class serves only as a holder of constants and static methods.
     */
    private UiTheme() {}

    /** 调整 ARGB 颜色的 alpha 系数 (0..1)。 */
    public static int alpha(int argb, float factor) {
        // An unsigned shift and a mask extract alpha; factor is clamped to 0..1, so this can only
        // lower alpha, e.g. alpha 255 with factor 0.5 gives 127 (0x7F) while the RGB bits pass
        // through untouched.
        int a = (argb >>> 24) & 0xFF;
        int na = (int) (a * Math.max(0f, Math.min(1f, factor)));
        return (na << 24) | (argb & 0x00FFFFFF);
    }

    /** 线性混合两个颜色。 */
    public static int mix(int c1, int c2, float t) {
        // Does the same per-channel linear blend as ComponentStyle.interpolateColor, but clamps t
        // instead of returning early; t = 0 and t = 1 still reproduce c1 and c2 exactly, and e.g.
        // 0 to 255 at t = 0.25 yields 63.
        t = Math.max(0f, Math.min(1f, t));
        int a1 = (c1 >> 24) & 0xFF;
        int r1 = (c1 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = c1 & 0xFF;
        int a = (int) (a1 + (((c2 >> 24) & 0xFF) - a1) * t);
        int r = (int) (r1 + (((c2 >> 16) & 0xFF) - r1) * t);
        int g = (int) (g1 + (((c2 >> 8) & 0xFF) - g1) * t);
        int b = (int) (b1 + ((c2 & 0xFF) - b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Return the bright and deep accent shades as a top/bottom pair.
     */
    public static int accentTop() { return ACCENT_BRIGHT; }
    public static int accentBottom() { return ACCENT_DEEP; }
}
