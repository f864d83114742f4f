/*
 * Keeps the packer's UI settings as static state that is read once when the class is first used,
 * from the settings file or, failing that, from the legacy file. Each setter checks its input,
 * updates the field and rewrites the whole file through save. The background path is loaded into a
 * texture only when rendering asks for it, cached against that path, and dropped by invalidateBg
 * whenever the path changes or settings are reloaded. renderBackgroundImage then draws that
 * texture stretched over the given area.
 */
package org.com.bunkercore.packer.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * UI-Einstellungen des Packers: UI-Groesse, Ansicht (Liste/Sidebar),
 * Editor-Navigation (Sidebar/Reiter) und Hintergrundbild.
 * Persistenz in config/packer_ui.properties; liest beim ersten Start die
 * alte config/packer_ui_scale.properties weiter.
 */
public final class PackerUiSettings {

    /**
     * Relative path, so it resolves against the process working directory, as does LEGACY_FILE.
     */
    public static final String SETTINGS_FILE = "config/packer_ui.properties";
    private static final String LEGACY_FILE = "config/packer_ui_scale.properties";

    /**
     * Always kept within 0.5 to 2.0 by clampScale, both on load and in setUiScale.
     */
    private static double uiScale = 1.0;
    private static String viewMode = "LIST";       // LIST | SIDEBAR
    private static String editNavStyle = "SIDEBAR"; // SIDEBAR | TABS (Editor-Navigation)
    private static String bgImage = "";             // Pfad zu einer Bilddatei; "" = keines

    /**
     * These four fields together form the texture cache; bgLoadedPath records the path of the last
     * load attempt even when it failed, and bgLoadFailed marks that attempt as failed so it is not
     * retried on every frame.
     */
    private static ResourceLocation bgLocation;     // geladene Hintergrund-Textur
    private static DynamicTexture bgTexture;
    private static String bgLoadedPath;
    private static boolean bgLoadFailed;

    static {
        // Runs on first access to any member, so getters never see unloaded defaults unless the
        // file is absent or unreadable.
        load();
    }

    private PackerUiSettings() {
    }

    /**
     * The new file wins over the legacy one. Unknown view or nav values fall back to LIST or
     * SIDEBAR, so lowercase "sidebar" becomes LIST. If parsing throws, only uiScale is reset: with
     * uiScale=abc the exception happens at the first parse, so viewMode, editNavStyle and bgImage
     * keep their previous values.
     */
    public static void load() {
        File file = new File(SETTINGS_FILE);
        File legacy = new File(LEGACY_FILE);
        File source = file.exists() ? file : (legacy.exists() ? legacy : null);
        if (source != null) {
            try (FileInputStream in = new FileInputStream(source)) {
                Properties props = new Properties();
                props.load(in);
                uiScale = clampScale(Double.parseDouble(props.getProperty("uiScale", "1.0")));
                viewMode = "SIDEBAR".equals(props.getProperty("viewMode", "LIST")) ? "SIDEBAR" : "LIST";
                editNavStyle = "TABS".equals(props.getProperty("editNavStyle", "SIDEBAR")) ? "TABS" : "SIDEBAR";
                bgImage = props.getProperty("bgImage", "");
                if (bgImage == null) bgImage = "";
            } catch (Exception e) {
                uiScale = 1.0;
            }
        }
        // Einmalige Migration: alte Scale-Datei weiternutzen und aufraeumen.
        if (!file.exists() && legacy.exists()) {
            save();
            try {
                legacy.delete();
            } catch (Exception ignored) {
            }
        }
        // Clears any cached texture so the next render reloads from the current bgImage.
        invalidateBg();
    }

    /**
     * Writes all four keys every time, overwriting the file; any I/O error is swallowed, leaving
     * the change only in memory.
     */
    public static void save() {
        try {
            Properties props = new Properties();
            props.setProperty("uiScale", String.valueOf(uiScale));
            props.setProperty("viewMode", viewMode);
            props.setProperty("editNavStyle", editNavStyle);
            props.setProperty("bgImage", bgImage == null ? "" : bgImage);
            File file = new File(SETTINGS_FILE);
            // The parent is the config directory, which is created if it is missing.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                props.store(out, "Packer UI Settings");
            }
        } catch (Exception ignored) {
        }
    }

    // --- UI-Groesse ---

    public static double getUiScale() {
        return uiScale;
    }

    /**
     * Out-of-range input is clamped, not rejected: 3.0 is stored as 2.0 and 0.1 as 0.5.
     */
    public static void setUiScale(double scale) {
        uiScale = clampScale(scale);
        save();
    }

    // --- Ansichten ---

    public static String getViewModeName() {
        return viewMode;
    }

    /**
     * Any other name, including null, is ignored without saving; the same rule applies to
     * setEditNavStyleName.
     */
    public static void setViewModeName(String name) {
        if ("LIST".equals(name) || "SIDEBAR".equals(name)) {
            viewMode = name;
            save();
        }
    }

    public static String getEditNavStyleName() {
        return editNavStyle;
    }

    public static void setEditNavStyleName(String name) {
        if ("SIDEBAR".equals(name) || "TABS".equals(name)) {
            editNavStyle = name;
            save();
        }
    }

    // --- Hintergrundbild ---

    public static String getBgImagePath() {
        return bgImage == null ? "" : bgImage;
    }

    public static void setBgImagePath(String path) {
        // Null or blank input becomes "", which ensureBgLoaded and renderBackgroundImage treat as
        // no image.
        bgImage = path == null ? "" : path.trim();
        // Done before save so the old path's texture is released even if writing fails.
        invalidateBg();
        save();
    }

    private static double clampScale(double value) {
        return Math.max(0.5, Math.min(2.0, value));
    }

    /** Verwirft die geladene Textur (z. B. nach Pfadwechsel) — neu wird lazy geladen. */
    private static void invalidateBg() {
        if (bgTexture != null) {
            try {
                bgTexture.close();
            } catch (Exception ignored) {
            }
            bgTexture = null;
        }
        bgLocation = null;
        bgLoadedPath = null;
        bgLoadFailed = false;
    }

    /**
     * If the same path already loaded, it returns at once. If the same path failed and the file is
     * still missing, it returns without retrying. Once a file exists there, the cache is cleared
     * and loading is tried again, which repeats on each call for as long as loading keeps failing.
     */
    private static void ensureBgLoaded() {
        if (bgImage == null || bgImage.isEmpty()) return;
        if (bgLoadedPath != null && bgLoadedPath.equals(bgImage)) {
            if (!bgLoadFailed) return;
            // Fehlversuch nicht wiederholen, solange die Datei nicht existiert.
            if (!new File(bgImage).exists()) return;
            invalidateBg();
        }
        // Set before the attempt so that any failure below is cached against this path.
        bgLoadedPath = bgImage;
        bgLoadFailed = false;
        try {
            File file = new File(bgImage);
            // isFile is false for both missing paths and directories, and both count as a failed
            // load.
            if (!file.isFile()) {
                bgLoadFailed = true;
                return;
            }
            NativeImage img;
            try (FileInputStream in = new FileInputStream(file)) {
                img = NativeImage.m_85058_(in);
            }
            // An image with a non-positive value from either check is closed here, because no
            // texture takes ownership of it.
            if (img.m_84982_() <= 0 || img.m_85084_() <= 0) {
                img.close();
                bgLoadFailed = true;
                return;
            }
            // From here bgTexture owns img, so later cleanup closes the texture, not the image.
            bgTexture = new DynamicTexture(img);
            bgTexture.m_117985_();
            // The location that rendering binds comes from the client, under the fixed name
            // "bunkercore_packer_bg".
            bgLocation = Minecraft.m_91087_().m_91097_().m_118490_("bunkercore_packer_bg", bgTexture);
        } catch (Exception e) {
            if (bgTexture != null) {
                try {
                    bgTexture.close();
                } catch (Exception ignored) {
                }
                bgTexture = null;
            }
            bgLocation = null;
            bgLoadFailed = true;
        }
    }

    /** Zeichnet das Hintergrundbild voll (Stretch) ueber die Oberflaeche. false = kein Bild. */
    public static boolean renderBackgroundImage(GuiGraphics g, int width, int height) {
        if (bgImage == null || bgImage.isEmpty()) return false;
        ensureBgLoaded();
        if (bgLocation == null || bgTexture == null) return false;
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, bgLocation);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // The corners (0,0), (0,height), (width,height) and (width,0) each get the matching 0/1
        // pair, so the whole image maps onto the whole area whatever its aspect ratio.
        buf.m_252986_(m, 0, 0, 0).m_7421_(0f, 0f).m_6122_(255, 255, 255, 255).m_5752_();
        buf.m_252986_(m, 0, height, 0).m_7421_(0f, 1f).m_6122_(255, 255, 255, 255).m_5752_();
        buf.m_252986_(m, width, height, 0).m_7421_(1f, 1f).m_6122_(255, 255, 255, 255).m_5752_();
        buf.m_252986_(m, width, 0, 0).m_7421_(1f, 0f).m_6122_(255, 255, 255, 255).m_5752_();
        BufferUploader.m_231202_(buf.m_231175_());
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        return true;
    }
}
