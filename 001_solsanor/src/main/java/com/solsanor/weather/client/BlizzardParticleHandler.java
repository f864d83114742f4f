/*
 * Draws a client-side blizzard around the local player at the end of each client tick while the
 * internal season is WINTER, the synced temperature is at or below −10 and m_46471_ reports true.
 * Colder temperatures raise an intensity from 0 to 1, which a low frame rate scales down and a
 * floor of 0.2 props up. Intensity then sets wind strength and the size of four particle groups.
 * The groups spawn in fixed order and share a budget of 30 particles per tick, and the cloud and
 * close groups are skipped when the player's block position has no sky view.
 */
package com.solsanor.weather.client;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.weather.SeasonType;
import com.solsanor.weather.SeasonalWeatherPolicy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class BlizzardParticleHandler {

    private static final float BLIZZARD_TEMP_THRESHOLD = -10.0f;
    private static final float MAX_INTENSITY_TEMP = -50.0f;
    private static final int MAX_PARTICLES_PER_TICK = 30;
    private static final int FPS_THROTTLE_THRESHOLD = 40;
    private static final double MAX_SPAWN_DISTANCE = 48.0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;

        if (level == null || player == null) return;
        if (level.m_46472_() != Level.f_46428_) return;
        if (mc.m_91104_()) return;

        if (!SeasonalWeatherPolicy.useInternalSeasons(level)) return;

        if (AllSyncValue.Instance.currentSeason != SeasonType.WINTER) return;

        float temp = AllSyncValue.Instance.temperature;
        if (temp > BLIZZARD_TEMP_THRESHOLD) return;

        if (!level.m_46471_()) return;

        // Example: −30 degrees gives (−10 + 30) / 40 = 0.5; −50 or colder clamps to 1, and exactly
        // −10 gives 0 before the floor below.
        float intensity = Math.min((BLIZZARD_TEMP_THRESHOLD - temp) / (BLIZZARD_TEMP_THRESHOLD - MAX_INTENSITY_TEMP), 1.0f);

        // 低帧率时按比例减少粒子
        float fps = Minecraft.m_91087_().m_260875_();
        // A reading of 0 skips the scaling; at 20 fps an intensity of 0.5 becomes 0.25.
        if (fps > 0 && fps < FPS_THROTTLE_THRESHOLD) {
            intensity *= fps / FPS_THROTTLE_THRESHOLD;
        }

        intensity = Math.max(0.2f, intensity);

        double px = player.m_20185_();
        double py = player.m_20186_() + player.m_20192_();
        double pz = player.m_20189_();

        BlockPos playerPos = player.m_20183_();
        boolean canSeeSky = level.m_45527_(playerPos);

        long gameTime = level.m_46467_();
        // Wind strength runs from 0.6 to 1.4, and the two components use different game-time
        // frequencies, so the wind direction wanders over time rather than holding steady.
        float windStrength = 0.6f + intensity * 0.8f;
        float windX = (float) Math.sin(gameTime * 0.008) * windStrength;
        float windZ = (float) Math.cos(gameTime * 0.011) * windStrength;

        RandomSource random = level.m_213780_();
        int totalSpawned = 0;

        // At intensity 0.5 the groups request 12 snowflakes, 7 clouds, 10 ash and 2 close flakes;
        // after 29 have spawned, the close group is cut to the 1 remaining slot. At intensity 1,
        // 18 snowflakes, 11 clouds and a single ash particle fill all 30.
        int snowflakeCount = Math.min((int)(6 + intensity * 12), MAX_PARTICLES_PER_TICK - totalSpawned);
        for (int i = 0; i < snowflakeCount; i++) {
            // Snowflakes start within 12 blocks horizontally and 1 to 11 blocks above py, falling
            // at 0.4 to 1.0 while carried by the wind.
            double offsetX = (random.m_188500_() - 0.5) * 24.0;
            double offsetY = random.m_188500_() * 10.0 + 1.0;
            double offsetZ = (random.m_188500_() - 0.5) * 24.0;

            double x = px + offsetX;
            double y = py + offsetY;
            double z = pz + offsetZ;

            double velX = windX + (random.m_188500_() - 0.5) * 0.4;
            double velY = -0.4 - random.m_188500_() * 0.6;
            double velZ = windZ + (random.m_188500_() - 0.5) * 0.4;

            level.m_7106_(ParticleTypes.f_175821_, x, y, z, velX, velY, velZ);
        }
        totalSpawned += snowflakeCount;

        if (canSeeSky && totalSpawned < MAX_PARTICLES_PER_TICK) {
            int cloudCount = Math.min((int)(3 + intensity * 8), MAX_PARTICLES_PER_TICK - totalSpawned);
            for (int i = 0; i < cloudCount; i++) {
                double offsetX = (random.m_188500_() - 0.5) * 18.0;
                double offsetY = random.m_188500_() * 5.0 - 1.0;
                double offsetZ = (random.m_188500_() - 0.5) * 18.0;

                double x = px + offsetX;
                double y = py + offsetY;
                double z = pz + offsetZ;

                double velX = windX * 0.3 + (random.m_188500_() - 0.5) * 0.1;
                double velY = -0.02;
                double velZ = windZ * 0.3 + (random.m_188500_() - 0.5) * 0.1;

                level.m_7106_(ParticleTypes.f_123796_, x, y, z, velX, velY, velZ);
            }
            totalSpawned += cloudCount;
        }

        // Like the snowflakes, this group does not check sky view, so it still appears under
        // cover.
        if (totalSpawned < MAX_PARTICLES_PER_TICK) {
            int ashCount = Math.min((int)(5 + intensity * 10), MAX_PARTICLES_PER_TICK - totalSpawned);
            for (int i = 0; i < ashCount; i++) {
                double offsetX = (random.m_188500_() - 0.5) * 20.0;
                double offsetY = random.m_188500_() * 8.0;
                double offsetZ = (random.m_188500_() - 0.5) * 20.0;

                double x = px + offsetX;
                double y = py + offsetY;
                double z = pz + offsetZ;

                double velX = windX * 1.3 + (random.m_188500_() - 0.5) * 0.5;
                double velY = -0.2 - random.m_188500_() * 0.3;
                double velZ = windZ * 1.3 + (random.m_188500_() - 0.5) * 0.5;

                level.m_7106_(ParticleTypes.f_123790_, x, y, z, velX, velY, velZ);
            }
            totalSpawned += ashCount;
        }

        // The close group fills a 5 by 3 by 5 box around the player with the strongest wind
        // factor, 1.8. It is not added to totalSpawned because no group follows it.
        if (canSeeSky && totalSpawned < MAX_PARTICLES_PER_TICK) {
            int closeCount = Math.min((int)(1 + intensity * 3), MAX_PARTICLES_PER_TICK - totalSpawned);
            for (int i = 0; i < closeCount; i++) {
                double offsetX = (random.m_188500_() - 0.5) * 5.0;
                double offsetY = (random.m_188500_() - 0.5) * 3.0 + 1.0;
                double offsetZ = (random.m_188500_() - 0.5) * 5.0;

                double x = px + offsetX;
                double y = py + offsetY;
                double z = pz + offsetZ;

                double velX = windX * 1.8 + (random.m_188500_() - 0.5) * 0.6;
                double velY = -0.6 - random.m_188500_() * 0.4;
                double velZ = windZ * 1.8 + (random.m_188500_() - 0.5) * 0.6;

                level.m_7106_(ParticleTypes.f_175821_, x, y, z, velX, velY, velZ);
            }
        }
    }
}
