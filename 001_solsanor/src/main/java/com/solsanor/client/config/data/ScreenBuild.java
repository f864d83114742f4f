/*
 * Plain holder of display settings with defaults. It covers the HUD, join and title display with
 * three timing values, particles, money display, weather screen effects with a strength, and
 * zombie and model rendering options with a detail distance.
 */
package com.solsanor.client.config.data;

public class ScreenBuild {
    public boolean showHud = true;
    public boolean isShowJoin = true;
    public boolean isTitleShow = true;
    public int joinTime = 100;
    public int ShowTime = 300;
    public int OutTime  = 100;
    public boolean TitleNightShow = false;
    public boolean showParticles = false;

    public boolean enable_show_money = false;
    public boolean weatherScreenEffects = true;
    public int weatherEffectStrength = 60;
    public boolean optimizeZombieRendering = true;
    public boolean zombieGpuCrowd = true;
    public boolean zombieImpostors = true;
    public boolean zombieSharedPoses = true;
    public boolean zombieDenseBatching = true;
    public boolean taczModelOptimization = true;
    public boolean zombieDistantAnimation = true;
    public int zombieDetailDistance = 64;
}
