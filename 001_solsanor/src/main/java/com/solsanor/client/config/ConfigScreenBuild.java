/*
 * Builds the in-game config screen with BunkerConfigBuilder. It has three groups of rows and shows
 * eight rows per page. Each row reads a static field of ScreenConfigData and writes back through
 * save. save compares the submitted value with the field's current value. Only on a change does it
 * set the field and call the inherited ConfigData build, so saving a screen where nothing changed
 * writes nothing. The last group holds a single button that replaces whatever screen is showing
 * with EodPackerSelectScreen.
 */
package com.solsanor.client.config;

import com.solsanor.config.ConfigData;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.BunkerConfigBuilder;
import org.com.bunkercore.screen.entry.ButtonEntry;

/**
 * The screen opened by the config key: the display settings of ScreenConfigData, and a button to
 * the template manager where the whole solsanor_config template is edited.
 */
public class ConfigScreenBuild extends ConfigData {

    /**
     * Runs each time the screen is opened. Every row's getter lambda reads its field when the row
     * needs the value, so the screen shows the current settings rather than values captured
     * earlier.
     */
    public static Screen getConfigBuilder(Screen parent) {
        // Titles and labels are passed as literal text, not translation keys, so they show exactly
        // as written in every game language.
        BunkerConfigBuilder builder = BunkerConfigBuilder.create(Component.m_237113_("末日框架配置")).setItemsPerPage(8);

        // The three title timing rows take 0 and 1000 as their bounds, and the effect strength row
        // takes 0 and 100, passed as the last two arguments of addInt.
        builder.startGroup(Component.m_237113_("界面显示"))
                .addBoolean(Component.m_237113_("显示HUD信息"), () -> ScreenConfigData.showHud, save(() -> ScreenConfigData.showHud, v -> ScreenConfigData.showHud = v))
                .addBoolean(Component.m_237113_("显示加入信息"), () -> ScreenConfigData.isShowJoin, save(() -> ScreenConfigData.isShowJoin, v -> ScreenConfigData.isShowJoin = v))
                .addBoolean(Component.m_237113_("显示屏幕标题"), () -> ScreenConfigData.isTitleShow, save(() -> ScreenConfigData.isTitleShow, v -> ScreenConfigData.isTitleShow = v))
                .addInt(Component.m_237113_("Title淡入时间"), () -> ScreenConfigData.joinTime, save(() -> ScreenConfigData.joinTime, v -> ScreenConfigData.joinTime = v), 0, 1000)
                .addInt(Component.m_237113_("Title显示停留时间"), () -> ScreenConfigData.ShowTime, save(() -> ScreenConfigData.ShowTime, v -> ScreenConfigData.ShowTime = v), 0, 1000)
                .addInt(Component.m_237113_("Title淡出时间"), () -> ScreenConfigData.OutTime, save(() -> ScreenConfigData.OutTime, v -> ScreenConfigData.OutTime = v), 0, 1000)
                .addBoolean(Component.m_237113_("显示夜晚标题"), () -> ScreenConfigData.TitleNightShow, save(() -> ScreenConfigData.TitleNightShow, v -> ScreenConfigData.TitleNightShow = v))
                .addBoolean(Component.m_237113_("显示药水粒子效果"), () -> ScreenConfigData.showParticles, save(() -> ScreenConfigData.showParticles, v -> ScreenConfigData.showParticles = v))
                .addBoolean(Component.m_237113_("显示经济"), () -> ScreenConfigData.enable_show_money, save(() -> ScreenConfigData.enable_show_money, v -> ScreenConfigData.enable_show_money = v))
                .addBoolean(Component.m_237113_("天气屏幕氛围效果"), () -> ScreenConfigData.weatherScreenEffects, save(() -> ScreenConfigData.weatherScreenEffects, v -> ScreenConfigData.weatherScreenEffects = v))
                .addInt(Component.m_237113_("天气效果强度（0关闭，100最强）"), () -> ScreenConfigData.weatherEffectStrength, save(() -> ScreenConfigData.weatherEffectStrength, v -> ScreenConfigData.weatherEffectStrength = v), 0, 100)
                .endGroup();

        // The detail distance row is the only one here with a lower bound above zero: it runs from
        // 32 to 192.
        builder.startGroup(Component.m_237113_("僵尸渲染"))
                .addBoolean(Component.m_237113_("僵尸群渲染优化（仅僵尸）"), () -> ScreenConfigData.optimizeZombieRendering, save(() -> ScreenConfigData.optimizeZombieRendering, v -> ScreenConfigData.optimizeZombieRendering = v))
                .addBoolean(Component.m_237113_("僵尸身体 GPU 批处理"), () -> ScreenConfigData.zombieGpuCrowd, save(() -> ScreenConfigData.zombieGpuCrowd, v -> ScreenConfigData.zombieGpuCrowd = v))
                .addBoolean(Component.m_237113_("远处无装备僵尸切片替身"), () -> ScreenConfigData.zombieImpostors, save(() -> ScreenConfigData.zombieImpostors, v -> ScreenConfigData.zombieImpostors = v))
                .addBoolean(Component.m_237113_("尸群共享普通行走姿态"), () -> ScreenConfigData.zombieSharedPoses, save(() -> ScreenConfigData.zombieSharedPoses, v -> ScreenConfigData.zombieSharedPoses = v))
                .addBoolean(Component.m_237113_("密集尸群扩大近景批处理"), () -> ScreenConfigData.zombieDenseBatching, save(() -> ScreenConfigData.zombieDenseBatching, v -> ScreenConfigData.zombieDenseBatching = v))
                .addBoolean(Component.m_237113_("本模组僵尸 TACZ 枪械顶点优化"), () -> ScreenConfigData.taczModelOptimization, save(() -> ScreenConfigData.taczModelOptimization, v -> ScreenConfigData.taczModelOptimization = v))
                .addBoolean(Component.m_237113_("远处原版僵尸动作降频"), () -> ScreenConfigData.zombieDistantAnimation, save(() -> ScreenConfigData.zombieDistantAnimation, v -> ScreenConfigData.zombieDistantAnimation = v))
                .addInt(Component.m_237113_("僵尸枪械完整细节距离"), () -> ScreenConfigData.zombieDetailDistance, save(() -> ScreenConfigData.zombieDetailDistance, v -> ScreenConfigData.zombieDetailDistance = v), 32, 192)
                .endGroup();

        // The template manager opens over whichever screen is showing when the button is pressed.
        builder.startGroup(Component.m_237113_("配置模板"))
                .addEntry(new ButtonEntry(Component.m_237113_("模板管理（全部玩法配置）"), "打开",
                        () -> Minecraft.m_91087_().m_91152_(new EodPackerSelectScreen(Minecraft.m_91087_().f_91080_))))
                .endGroup();

        // The screen object does not exist until this call, so every group has to be added before
        // build is called. parent is passed to build.
        return builder.build(parent);
    }

    /**
     * Entries call their setter for every row when the screen saves; only a changed value is
     * stored and written back to the enabled template.
     */
    private static <T> Consumer<T> save(Supplier<T> current, Consumer<T> setter) {
        // Each returned consumer captures its own getter and setter pair, so one generic helper
        // serves both the boolean and the int rows.
        return value -> {
            // Objects.equals compares by value, so a boxed Integer 5 equals another boxed 5. It
            // also accepts a null current value without a NullPointerException.
            if (!Objects.equals(current.get(), value)) {
                // The field is set before build runs, so build already sees the new value. build
                // runs once for each changed row: saving with three changed rows builds three
                // times.
                setter.accept(value);
                build();
            }
        };
    }
}
