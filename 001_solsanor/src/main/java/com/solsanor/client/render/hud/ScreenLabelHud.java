/*
 * Draws a small text HUD in the top-left corner. The first line is the day counter from
 * AllSyncValue, with its alpha breathing on a slow sine. If money display is enabled, the value
 * from EodAPI.getOfMoney follows with one decimal, then a short underline whose width breathes
 * with the same sine. Below a value of 10 the money line becomes a flickering red warning with a
 * one-pixel jitter. render keeps no state between frames, and all animation comes from the wall
 * clock.
 */
package com.solsanor.client.render.hud;

import com.solsanor.api.EodAPI;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.ModUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class ScreenLabelHud {
    public static final IGuiOverlay OVERLAY = ScreenLabelHud::render;
    private static void render(ForgeGui forgeGui, GuiGraphics guiGraphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while f_92062_ is set, while f_91080_ is non-null, or while showHud is
        // off.
        if (mc.f_91066_.f_92062_ || mc.f_91080_ != null || !ConfigData.ScreenConfigData.showHud) return;

        var font = mc.f_91062_;
        long time = System.currentTimeMillis();
        // --- 视觉动效算法 ---
        float pulse = (float) Math.sin(time / 300.0) * 0.5f + 0.5f;
        // Both pulses map the sine into 0..1; pulse repeats about every 1.9 s (2π × 300 ms) and
        // fastPulse about every 0.63 s.
        float fastPulse = (float) Math.sin(time / 100.0) * 0.5f + 0.5f;

        // DAY 显示
        int lineHeight = 12;
        int logicStartX = 10;
        int logicStartY = 10;

        // --- 日期样式调整 ---
        int dayAlpha = (int)(200 + 55 * pulse);
        // Alpha runs 200..255 as pulse goes 0..1 and sits in the top byte over a fixed yellow; at
        // pulse 0.5 the alpha is 227.
        int dayColor = (dayAlpha << 24) | 0xE6CF00;

        var dayKey = Component.m_237110_("solsanor.hud.day", AllSyncValue.Instance.day);
        guiGraphics.m_280614_(font, dayKey, logicStartX, logicStartY, dayColor, true);

        // --- 货币信息 ---
        if (!ConfigData.ScreenConfigData.enable_show_money) return;
        // The return above also skips the underline, so with money hidden only the day line is
        // drawn.
        float moneyVal = EodAPI.getOfMoney();
        var moneyValStr = String.format("%.1f", moneyVal);
        // --- 货币部分拆分 ---
        if (moneyVal < 10) {
            int redIntensity = (int)(150 + 105 * fastPulse);
            // Red runs 150..255 with fastPulse while green and blue stay at 0x32, so fastPulse 1
            // gives 0xFFFF3232.
            int warningColor = 0xFF000000 | (redIntensity << 16) | 0x3200 | 0x32;
            // The offset is -1, 0 or 1 pixel, and it is only rolled while fastPulse exceeds 0.8
            // and f_91073_ is non-null.
            int jitterX = (mc.f_91073_ != null && fastPulse > 0.8) ? ModUtils.random.nextInt(2) - 1 : 0;
            var moneyKey = Component.m_237115_("solsanor.hud.low_balance")
                    .m_130946_(" ")
                    .m_7220_(Component.m_237115_("solsanor.hud.money"))
                    .m_130946_(moneyValStr)
                    .m_7220_(Component.m_237115_("solsanor.hud.currency_unit"));
            guiGraphics.m_280614_(font, moneyKey, logicStartX + jitterX, logicStartY + lineHeight, warningColor, true);
        } else {
            // At 10 or above, each segment carries its own color: grey label and unit, orange
            // number.
            var moneyKey = Component.m_237115_("solsanor.hud.money").m_130938_(s -> s.m_178520_(0xAAAAAA))
                    .m_7220_(Component.m_237113_(moneyValStr).m_130938_(s -> s.m_178520_(0xFFAA00)))
                    .m_7220_(Component.m_237115_("solsanor.hud.currency_unit").m_130938_(s -> s.m_178520_(0xAAAAAA)));
            guiGraphics.m_280614_(font, moneyKey, logicStartX, logicStartY + lineHeight, 0xFFFFFFFF, true);
        }

        // HUD 下方呼吸下划线
        int lineY = logicStartY + (lineHeight * 2) + 2;
        // The underline sits two lines plus 2 px below the start (y = 36) and stretches between 30
        // and 40 px with pulse.
        int lineWidth = (int)(30 + 10 * pulse);
        guiGraphics.m_280509_(logicStartX, lineY, logicStartX + lineWidth, lineY + 1, 0x88FFFFFF);
    }
}
