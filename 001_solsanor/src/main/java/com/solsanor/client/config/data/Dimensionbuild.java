/*
 * Plain holder of settings with defaults: an event schedule, spawn weight, blood moon chances,
 * meteor radius and count, and acid rain duration and damage, all as public mutable fields.
 */
package com.solsanor.client.config.data;

public class Dimensionbuild {
    public EventScheduleBuild events = new EventScheduleBuild();
    public boolean enable = true;
    public boolean chat_show = true;
    public boolean sleep = false;
    public float spawn_weight = 1.35F;
    public float bloodMoonBaseChance = 0.05F;
    public float bloodMoonDailyIncrement = 0.05F;
    public int spawn_meteor_radius = 24;
    public int spawn_meteor_max = 3;
    public int acid_rain_duration_minutes = 10;
    public float acid_rain_damage = 1f;
}
