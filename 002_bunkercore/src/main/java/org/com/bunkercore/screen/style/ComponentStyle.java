/*
 * Bundles the colors, corner radius and gradient flag used to paint a UI component, and provides
 * six ready-made palettes as shared constants plus static helpers for color animation. Colors are
 * packed ARGB ints with alpha in the top byte, as the shifts in interpolateColor show. Fields are
 * public and mutable, and each setter changes the object in place and returns it for chaining. A
 * preset should therefore go through copy() before being customised, or every holder of that
 * constant sees the change. interpolateColor blends two colors by a progress value, and the two
 * easing functions reshape that progress beforehand.
 */
package org.com.bunkercore.screen.style;

/**
 * 组件样式 - 类似 CSS
 * 包含所有必要的样式属性
 */
public class ComponentStyle {
    
    // =====================================
    // 预设样式
    // =====================================
    
    /** 深色现代风格 */
    public static final ComponentStyle DARK_MODERN = new ComponentStyle(
            "Dark Modern",
            0xFFE2E8F0,      // textColor
            0xFF71717A,      // textMuted
            0xFF2C2C2E,      // bgBase
            0xFF3D3D44,      // bgHover
            0xFF6C8BFF,      // accentPrimary
            0xFF3B82F6,      // accentSecondary
            0xFFFFFFFF,      // thumbColor
            0xFF3F3F46,      // borderColor
            0xFF6C8BFF,      // borderHover
            6f,              // cornerRadius
            true             // gradientEnabled
    );
    
    /** 半透明玻璃风格 */
    public static final ComponentStyle LIGHT_GLASS = new ComponentStyle(
            "Light Glass",
            0xFF1E293B,      // textColor
            0xFF64748B,      // textMuted
            0xE6F1F5F9,      // bgBase (白色+透明)
            0xE6E2E8F0,      // bgHover
            0xFF3B82F6,      // accentPrimary
            0xFF2563EB,      // accentSecondary
            0xFFFFFFFF,      // thumbColor
            0xFFCBD5E1,      // borderColor
            0xFF3B82F6,      // borderHover
            8f,              // cornerRadius
            true             // gradientEnabled
    );
    
    /** 霓虹光效风格 */
    public static final ComponentStyle NEON_GLOW = new ComponentStyle(
            "Neon Glow",
            0xFFE0F2FE,      // textColor
            0xFF67E8F9,      // textMuted
            0xFF0F0F1A,      // bgBase
            0xFF1A1A2E,      // bgHover
            0xFF22D3EE,      // accentPrimary
            0xFFA855F7,      // accentSecondary
            0xFF67E8F9,      // thumbColor
            0xFF1E293B,      // borderColor
            0xFF22D3EE,      // borderHover
            4f,              // cornerRadius
            true             // gradientEnabled
    );
    
    /** 暖色日落风格 */
    public static final ComponentStyle WARM_SUNSET = new ComponentStyle(
            "Warm Sunset",
            0xFFFFF7ED,      // textColor
            0xFFD97706,      // textMuted
            0xFF1C1410,      // bgBase
            0xFF2A1F18,      // bgHover
            0xFFF97316,      // accentPrimary
            0xFFEAB308,      // accentSecondary
            0xFFFED7AA,      // thumbColor
            0xFF3F2A1A,      // borderColor
            0xFFF97316,      // borderHover
            6f,              // cornerRadius
            true             // gradientEnabled
    );
    
    /** 清新绿意风格 */
    public static final ComponentStyle EMERALD = new ComponentStyle(
            "Emerald",
            0xFFECFDF5,      // textColor
            0xFF6EE7B7,      // textMuted
            0xFF0A1F14,      // bgBase
            0xFF0F2E1C,      // bgHover
            0xFF10B981,      // accentPrimary
            0xFF34D399,      // accentSecondary
            0xFFECFDF5,      // thumbColor
            0xFF1E3A28,      // borderColor
            0xFF10B981,      // borderHover
            6f,              // cornerRadius
            true             // gradientEnabled
    );
    
    /** 樱花粉风格 */
    public static final ComponentStyle SAKURA = new ComponentStyle(
            "Sakura",
            0xFFFDF2F8,      // textColor
            0xFFF9A8D4,      // textMuted
            0xFF1A0F14,      // bgBase
            0xFF2A1820,      // bgHover
            0xFFEC4899,      // accentPrimary
            0xFFF472B6,      // accentSecondary
            0xFFFCE7F3,      // thumbColor
            0xFF3F2030,      // borderColor
            0xFFEC4899,      // borderHover
            8f,              // cornerRadius
            true             // gradientEnabled
    );
    
    // =====================================
    // 字段
    // =====================================
    
    public final String name;
    
    // 颜色属性
    public int textColor;
    public int textMuted;
    public int bgBase;
    public int bgHover;
    public int accentPrimary;
    public int accentSecondary;
    public int thumbColor;
    public int borderColor;
    public int borderHover;
    
    // 尺寸属性
    public float cornerRadius;
    /**
     * gradientEnabled is true in all six presets; this class only stores it.
     */
    public boolean gradientEnabled;
    
    /**
     * Stores every argument as given; unlike setCornerRadius, a negative cornerRadius is not
     * clamped here.
     */
    public ComponentStyle(String name,
            int textColor, int textMuted,
            int bgBase, int bgHover,
            int accentPrimary, int accentSecondary, int thumbColor,
            int borderColor, int borderHover,
            float cornerRadius, boolean gradientEnabled) {
        this.name = name;
        this.textColor = textColor;
        this.textMuted = textMuted;
        this.bgBase = bgBase;
        this.bgHover = bgHover;
        this.accentPrimary = accentPrimary;
        this.accentSecondary = accentSecondary;
        this.thumbColor = thumbColor;
        this.borderColor = borderColor;
        this.borderHover = borderHover;
        this.cornerRadius = cornerRadius;
        this.gradientEnabled = gradientEnabled;
    }
    
    /**
     * 创建当前样式的副本
     */
    public ComponentStyle copy() {
        // Builds a new object field by field, so later setter calls on the result leave the source
        // untouched; name is an immutable String and is simply shared.
        return new ComponentStyle(name, textColor, textMuted, bgBase, bgHover,
                accentPrimary, accentSecondary, thumbColor, borderColor, borderHover,
                cornerRadius, gradientEnabled);
    }
    
    /**
     * Builder 风格的属性设置方法
     */
    public ComponentStyle setTextColor(int color) { this.textColor = color; return this; }
    public ComponentStyle setTextMuted(int color) { this.textMuted = color; return this; }
    public ComponentStyle setBgBase(int color) { this.bgBase = color; return this; }
    public ComponentStyle setBgHover(int color) { this.bgHover = color; return this; }
    public ComponentStyle setAccentPrimary(int color) { this.accentPrimary = color; return this; }
    public ComponentStyle setAccentSecondary(int color) { this.accentSecondary = color; return this; }
    public ComponentStyle setThumbColor(int color) { this.thumbColor = color; return this; }
    public ComponentStyle setBorderColor(int color) { this.borderColor = color; return this; }
    public ComponentStyle setBorderHover(int color) { this.borderHover = color; return this; }
    /**
     * The only validating setter: a negative radius becomes 0, e.g. -3 is stored as 0 while 2.5
     * stays 2.5.
     */
    public ComponentStyle setCornerRadius(float radius) { this.cornerRadius = Math.max(0, radius); return this; }
    public ComponentStyle setGradientEnabled(boolean enabled) { this.gradientEnabled = enabled; return this; }
    
    // =====================================
    // 工具方法 - 颜色动画
    // =====================================
    
    /**
     * 线性插值两个颜色
     */
    public static int interpolateColor(int color1, int color2, float t) {
        // t at or below 0 returns color1, and t at or above 1 returns color2, both unchanged, so
        // only 0 < t < 1 reaches the per-channel math and each blended channel stays within
        // 0..255.
        if (t <= 0) return color1;
        if (t >= 1) return color2;
        
        // The signed shift copies the sign bit of colors with a high alpha, but masking with 0xFF
        // keeps only the wanted byte, so alpha comes out as 0..255.
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        // Each channel moves linearly from the first color toward the second and is truncated
        // toward zero, e.g. red going from 0 to 255 at t = 0.5 gives 127.5, stored as 127.
        int a = (int)(a1 + (a2 - a1) * t);
        int r = (int)(r1 + (r2 - r1) * t);
        int g = (int)(g1 + (g2 - g1) * t);
        int b = (int)(b1 + (b2 - b1) * t);
        
        // Every channel is within 0..255, so the OR-ed fields never overlap; an alpha of 128 or
        // more makes the int negative, which is normal for ARGB.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * 缓动函数 - 三次缓入缓出
     */
    public static float easeInOutCubic(float t) {
        // Progress is clamped to 0..1 first, so out-of-range input gives exactly 0 or 1.
        t = Math.max(0, Math.min(1, t));
        // The first half is a cubic rising from 0 and the second half is its mirror ending at 1;
        // both branches give 0.5 at t = 0.5, and e.g. t = 0.25 gives 0.0625 while t = 0.75 gives 1
        // - 0.5^3/2 = 0.9375.
        return t < 0.5f ? 4 * t * t * t : 1 - (float)Math.pow(-2 * t + 2, 3) / 2;
    }
    
    /**
     * 缓动函数 - 弹性出
     */
    public static float easeOutBack(float t) {
        // c1 sets the overshoot strength, and c3 = c1 + 1 makes the curve start at 0: at t = 0 the
        // sum is 1 - 2.70158 + 1.70158 = 0, and at t = 1 both powers vanish, giving 1.
        float c1 = 1.70158f;
        float c3 = c1 + 1;
        // t is not clamped, and values between 0 and 1 can rise above 1 before settling, e.g. t =
        // 0.8 gives 1 - 2.70158*0.008 + 1.70158*0.04 ≈ 1.046; passed to interpolateColor, such a
        // value simply yields color2.
        return 1 + c3 * (float)Math.pow(t - 1, 3) + c1 * (float)Math.pow(t - 1, 2);
    }
}
