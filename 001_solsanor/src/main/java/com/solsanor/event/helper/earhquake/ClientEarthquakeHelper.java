/*
 * Applies a damped-spring camera shake on the client. setupShake arms the effect with a capped
 * intensity and a velocity kick. onCameraSetup, run on each camera-angle event, advances the
 * spring in fixed 1/60 s steps driven by wall-clock time and adds the interpolated displacement to
 * pitch, yaw and roll. All state is static and shared by both methods, so a setupShake during an
 * active shake adds to the current velocity instead of restarting it. The effect switches itself
 * off once intensity, displacement and velocity have all settled under small thresholds.
 */
package com.solsanor.event.helper.earhquake;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientEarthquakeHelper {
    /**
     * previousDisplacement and currentDisplacement are the spring state before and after the last
     * fixed step; the rendered value is blended between them.
     */
    private static float previousDisplacement = 0f;
    private static float currentDisplacement = 0f;
    private static float velocity = 0f;
    private static float targetIntensity = 0f;

    private static final float SPRING_CONSTANT = 120f;
    private static final float DAMPING_FACTOR = 8f;
    private static final float FIXED_DT = 1f / 60f;
    private static float accumulator = 0f;
    private static long lastTimeMillis = 0L;

    private static boolean isShaking = false;

    public static void setupShake(float intensity, int durationTicks) {
        // Intensity is scaled by 0.1 and capped at 0.7, so an input of 3 maps to 0.3 and anything
        // from 7 up maps to 0.7; the velocity kick is ten times the mapped value, e.g. 3.0.
        float mapped = (float) Math.min(intensity * 0.1, 0.7);
        targetIntensity = mapped;
        isShaking = true;
        velocity += targetIntensity * 10f;
        // Resetting the clock and accumulator stops idle time from being simulated on the next
        // frame.
        lastTimeMillis = System.currentTimeMillis();
        accumulator = 0f;
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        // While idle, or while the second condition holds, the clock keeps being reset so no
        // elapsed time piles up for when the shake resumes.
        if (!isShaking || Minecraft.m_91087_().m_91104_()) {
            lastTimeMillis = System.currentTimeMillis();
            accumulator = 0f;
            return;
        }

        long now = System.currentTimeMillis();
        float elapsed = (now - lastTimeMillis) / 1000f;
        lastTimeMillis = now;
        // A non-positive gap or one over 0.1 s is replaced by about one 60 Hz frame, which keeps a
        // single frame's catch-up to a handful of fixed steps.
        if (elapsed <= 0f || elapsed > 0.1f) elapsed = 0.0166f;

        accumulator += elapsed;

        // Semi-implicit Euler: velocity is updated before position, with a spring force, damping
        // and random noise scaled by targetIntensity.
        while (accumulator >= FIXED_DT) {
            previousDisplacement = currentDisplacement;

            float springForce = -SPRING_CONSTANT * currentDisplacement;
            float damping = -DAMPING_FACTOR * velocity;
            float noise = (float) ((Math.random() - 0.5) * targetIntensity * 30f);
            float accel = springForce + damping + noise;

            velocity += accel * FIXED_DT;
            currentDisplacement += velocity * FIXED_DT;
            // Intensity decays by 0.92 per 0.05 s, about 0.973 per step; starting at 0.7 it falls
            // under 0.004 after about 186 steps, a little over 3 seconds.
            targetIntensity *= (float) Math.pow(0.92, FIXED_DT / 0.05f);

            accumulator -= FIXED_DT;
        }

        // The shake stops only when all three values are near rest, and everything is zeroed so
        // the next setupShake starts from a still spring.
        if (targetIntensity < 0.004f &&
                Math.abs(currentDisplacement) < 0.002f &&
                Math.abs(velocity) < 0.04f) {
            previousDisplacement = currentDisplacement = velocity = targetIntensity = 0f;
            isShaking = false;
            lastTimeMillis = 0;
            accumulator = 0f;
            return;
        }

        // alpha is the leftover fraction of a step in the accumulator; blending by it smooths
        // motion at frame rates other than 60 Hz.
        float alpha = accumulator / FIXED_DT;
        float displacement = previousDisplacement + (currentDisplacement - previousDisplacement) * alpha;

        float yawOffset = displacement * 0.4f;
        // Pitch is modulated by a sine of wall time at 0.01 rad/ms (a period of about 0.63 s), so
        // it wobbles independently of yaw and roll.
        float pitchOffset = (float) (Math.sin(now * 0.01) * displacement * 0.2f);
        float rollOffset = displacement * 0.12f;

        // Offsets are added to the event's current angles rather than replacing them.
        event.setPitch(event.getPitch() + pitchOffset);
        event.setYaw(event.getYaw() + yawOffset);
        event.setRoll(event.getRoll() + rollOffset);
    }
}
