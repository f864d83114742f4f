/*
 * Drives the weather overlays in two phases that share five static fields. Each time tick runs, it
 * eases acid and blood intensities toward targets taken from the player's surroundings, keeping
 * the prior values in previousAcid and previousBlood. render, exposed as OVERLAY, lerps between
 * those pairs with partialTick, scales by the configured strength, and feeds the result to
 * WeatherPixelPattern, turning each quad into four vertices. reset clears everything when the
 * overlay is disabled or the level object changes, and render draws nothing until tick has
 * recorded the current level.
 */
package com.solsanor.client.render.hud;

import com.solsanor.client.config.data.ScreenBuild;
import com.solsanor.client.render.ClientVisualPolicy;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.EnvironmentManager;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.joml.Matrix4f;

public final class WeatherScreenEffects {
    public static final IGuiOverlay OVERLAY = WeatherScreenEffects::render;
    /**
     * Compared by reference with f_91073_, so a new level object restarts both fades from zero.
     */
    private static Object levelIdentity;
    private static float acid;
    private static float blood;
    private static float previousAcid;
    private static float previousBlood;

    private WeatherScreenEffects() {
    }

    public static void reset() {
        levelIdentity = null;
        previousAcid = previousBlood = acid = blood = 0F;
    }

    private static boolean enabled(Minecraft mc) {
        ScreenBuild config = ConfigData.ScreenConfigData;
        return mc.f_91073_ != null && mc.f_91074_ != null && mc.f_91080_ == null
                && !mc.f_91066_.f_92062_ && config != null && config.weatherScreenEffects
                && config.weatherEffectStrength > 0 && mc.f_91073_.m_46472_().equals(Level.f_46428_);
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (!enabled(mc)) {
            reset();
            return;
        }
        if (mc.f_91073_ != levelIdentity) {
            reset();
            levelIdentity = mc.f_91073_;
        }
        // While m_91104_ is true the state is left untouched, so the fade neither advances nor
        // copies current values into previous.
        if (mc.m_91104_()) return;

        // Current values move into previous before the new ones are computed, because render lerps
        // from previous to current.
        previousAcid = acid;
        previousBlood = blood;
        boolean exposed = mc.f_91073_.m_45527_(BlockPos.m_274446_(mc.f_91074_.m_146892_()));
        boolean submerged = mc.f_91074_.m_5842_();

        ModeEventType mode = AllSyncValue.Instance.mode;
        // Acid targets m_46722_(1F) only when the player is not submerged, the block at m_146892_
        // passes m_45527_, and isAcidRainActive holds.
        float acidTarget = !submerged && exposed && EnvironmentManager.isAcidRainActive(mc.f_91073_)
                ? mc.f_91073_.m_46722_(1F) : 0F;
        // Blood applies only in BLOOD mode during the second half of each 24000-tick cycle (36500
        // gives 12500, which qualifies), at 1 when exposed and 0.35 otherwise.
        float bloodTarget = !submerged && mode == ModeEventType.BLOOD
                && Math.floorMod(mc.f_91073_.m_46468_(), 24000L) >= 12000L
                ? (exposed ? 1F : 0.35F) : 0F;

        acid = ClientVisualPolicy.approach(acid, acidTarget);
        blood = ClientVisualPolicy.approach(blood, bloodTarget);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // A level mismatch means tick has not yet recorded the current level, so nothing is drawn
        // until it does.
        if (!enabled(mc) || levelIdentity != mc.f_91073_) {
            reset();
            return;
        }

        float strength = ClientVisualPolicy.strength(ConfigData.ScreenConfigData.weatherEffectStrength);
        float acidAlpha = Mth.m_14179_(partialTick, previousAcid, acid) * strength;
        float bloodAlpha = Mth.m_14179_(partialTick, previousBlood, blood) * strength;
        // This uses the same 0.001 cut-off as WeatherPixelPattern.draw, so skipping here loses no
        // visible quads.
        if (acidAlpha < 0.001F && bloodAlpha < 0.001F) return;

        double animationTicks = mc.f_91073_.m_46467_() + partialTick;
        // The callback fetches the buffer for the render type and the pose matrix, then emits four
        // vertices per quad in the corner order WeatherPixelPattern supplies.
        graphics.m_286007_(() -> {
            VertexConsumer consumer = graphics.m_280091_().m_6299_(RenderType.m_285907_());
            Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
            WeatherPixelPattern.draw(width, height, animationTicks, acidAlpha, bloodAlpha,
                    (x0, y0, c0, x1, y1, c1, x2, y2, c2, x3, y3, c3) -> {
                        vertex(consumer, matrix, x0, y0, c0);
                        vertex(consumer, matrix, x1, y1, c1);
                        vertex(consumer, matrix, x2, y2, c2);
                        vertex(consumer, matrix, x3, y3, c3);
                    });
        });
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, int color) {
        // Unpacks ARGB with red in bits 16..23, green in 8..15 and blue in 0..7; the unsigned
        // shift yields alpha 0..255, which the pattern already caps at 48.
        consumer.m_252986_(matrix, x, y, 0F)
                .m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                .m_5752_();
    }
}
