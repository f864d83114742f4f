/*
 * Fixed table of the four seasons, each holding a display name, fog color, visibility modifier,
 * default precipitation, rain probability, dust storm chance, crop growth multiplier and wind
 * flag, exposed through plain getters. Constant order matters because
 * SeasonManager.getSeasonForDay indexes values() by day / 30. As a result, SPRING covers year days
 * 0–29, SUMMER 30–59, AUTUMN 60–89 and WINTER 90–119.
 */
package com.solsanor.weather;

import net.minecraft.world.level.biome.Biome;

/**
 * 季节类型枚举 - 定义四季的视觉、天气和农业参数
 */
public enum SeasonType {
    SPRING("春天", 0.0f, 0.7f, 0.75f, 0.7f, Biome.Precipitation.RAIN, 0.40f, 0.0f, 1.5f, false),
    /**
     * SUMMER is the only season with a nonzero dust storm chance, and DustStormHandler compares a
     * random draw against this 0.25 on each qualifying tick.
     */
    SUMMER("夏天", 0.7f, 0.65f, 0.6f, 1.0f, Biome.Precipitation.NONE, 0.12f, 0.25f, 0.5f, true),
    AUTUMN("秋天", 0.65f, 0.55f, 0.5f, 0.8f, Biome.Precipitation.RAIN, 0.70f, 0.0f, 1.2f, false),
    WINTER("冬天", 0.9f, 0.9f, 0.95f, 0.5f, Biome.Precipitation.SNOW, 0.55f, 0.0f, 0.0f, true);

    /**
     * This is the text shown in SeasonManager's season-change broadcast.
     */
    private final String name;
    private final float fogR, fogG, fogB;
    private final float visibilityModifier;
    private final Biome.Precipitation defaultPrecipitation;
    private final float rainProbability;
    private final float dustStormChance;
    private final float cropGrowthMultiplier;
    private final boolean hasWindEffect;

    SeasonType(String name, float fogR, float fogG, float fogB,
                   float visibilityModifier, Biome.Precipitation precipitation,
                   float rainProbability, float dustStormChance,
                   float cropGrowthMultiplier, boolean hasWind) {
        this.name = name;
        this.fogR = fogR;
        this.fogG = fogG;
        this.fogB = fogB;
        this.visibilityModifier = visibilityModifier;
        this.defaultPrecipitation = precipitation;
        this.rainProbability = rainProbability;
        this.dustStormChance = dustStormChance;
        this.cropGrowthMultiplier = cropGrowthMultiplier;
        this.hasWindEffect = hasWind;
    }

    public String getName() { return name; }
    public float getFogR() { return fogR; }
    public float getFogG() { return fogG; }
    public float getFogB() { return fogB; }
    public float getVisibilityModifier() { return visibilityModifier; }
    public Biome.Precipitation getDefaultPrecipitation() { return defaultPrecipitation; }
    public float getRainProbability() { return rainProbability; }
    public float getDustStormChance() { return dustStormChance; }
    public float getCropGrowthMultiplier() { return cropGrowthMultiplier; }
    public boolean hasWindEffect() { return hasWindEffect; }
}
