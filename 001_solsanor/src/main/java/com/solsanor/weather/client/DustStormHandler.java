/*
 * Draws a client-side dust storm around the local player while the internal season is SUMMER, the
 * synced temperature is at least 25 and m_46471_ is false. On each tick that passes those checks,
 * a random draw against SUMMER's dust storm chance of 0.25 decides whether anything spawns, so
 * dust appears on roughly a quarter of such ticks. Hotter temperatures raise intensity, which is
 * throttled at low frame rates and floored at 0.15. Intensity sets wind strength plus the size of
 * a dust group and a sky-only cloud group under a 25-particle cap.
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
public class DustStormHandler {

    private static final float DUST_TEMP_THRESHOLD = 25.0f;
    private static final float MAX_INTENSITY_TEMP = 50.0f;
    private static final int MAX_PARTICLES_PER_TICK = 25;
    private static final int FPS_THROTTLE_THRESHOLD = 40;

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

        if (AllSyncValue.Instance.currentSeason != SeasonType.SUMMER) return;

        float temp = AllSyncValue.Instance.temperature;
        if (temp < DUST_TEMP_THRESHOLD) return;

        if (level.m_46471_()) return;

        if (level.m_213780_().m_188501_() >= SeasonType.SUMMER.getDustStormChance()) return;

        // Example: 37.5 degrees gives (37.5 − 25) / 25 = 0.5; at 30 fps that drops to 0.375,
        // giving (int)(4 + 3.75) = 7 dust and (int)(2 + 2.25) = 4 cloud particles.
        float intensity = Math.min((temp - DUST_TEMP_THRESHOLD) / (MAX_INTENSITY_TEMP - DUST_TEMP_THRESHOLD), 1.0f);

        // 低帧率时按比例减少粒子
        float fps = Minecraft.m_91087_().m_260875_();
        if (fps > 0 && fps < FPS_THROTTLE_THRESHOLD) {
            intensity *= fps / FPS_THROTTLE_THRESHOLD;
        }

        intensity = Math.max(0.15f, intensity);

        double px = player.m_20185_();
        double py = player.m_20186_() + player.m_20192_();
        double pz = player.m_20189_();

        BlockPos playerPos = player.m_20183_();
        boolean canSeeSky = level.m_45527_(playerPos);

        long gameTime = level.m_46467_();
        // Wind strength runs from 0.5 to 1.5, with slightly higher game-time frequencies than the
        // blizzard's.
        float windStrength = 0.5f + intensity * 1.0f;
        float windX = (float) Math.sin(gameTime * 0.009) * windStrength;
        float windZ = (float) Math.cos(gameTime * 0.013) * windStrength;

        RandomSource random = level.m_213780_();
        int totalSpawned = 0;

        // At full intensity the groups ask for 14 and 8 particles, 22 in total, so the 25-particle
        // cap does not cut them.
        int dustCount = Math.min((int)(4 + intensity * 10), MAX_PARTICLES_PER_TICK - totalSpawned);
        for (int i = 0; i < dustCount; i++) {
            double offsetX = (random.m_188500_() - 0.5) * 20.0;
            double offsetY = random.m_188500_() * 5.0 - 1.0;
            double offsetZ = (random.m_188500_() - 0.5) * 20.0;

            double x = px + offsetX;
            double y = py + offsetY;
            double z = pz + offsetZ;

            double velX = windX + (random.m_188500_() - 0.5) * 0.5;
            // Unlike the blizzard's falling groups, dust rises slowly at 0.02 to 0.10 while
            // spreading 20 blocks wide and from 1 below to 4 above py.
            double velY = 0.02 + random.m_188500_() * 0.08;
            double velZ = windZ + (random.m_188500_() - 0.5) * 0.5;

            level.m_7106_(ParticleTypes.f_123790_, x, y, z, velX, velY, velZ);
        }
        totalSpawned += dustCount;

        if (canSeeSky && totalSpawned < MAX_PARTICLES_PER_TICK) {
            int cloudCount = Math.min((int)(2 + intensity * 6), MAX_PARTICLES_PER_TICK - totalSpawned);
            for (int i = 0; i < cloudCount; i++) {
                double offsetX = (random.m_188500_() - 0.5) * 16.0;
                double offsetY = random.m_188500_() * 4.0 - 0.5;
                double offsetZ = (random.m_188500_() - 0.5) * 16.0;

                double x = px + offsetX;
                double y = py + offsetY;
                double z = pz + offsetZ;

                double velX = windX * 0.25 + (random.m_188500_() - 0.5) * 0.08;
                double velY = -0.01;
                double velZ = windZ * 0.25 + (random.m_188500_() - 0.5) * 0.08;

                level.m_7106_(ParticleTypes.f_123796_, x, y, z, velX, velY, velZ);
            }
            totalSpawned += cloudCount;
        }
    }
}
