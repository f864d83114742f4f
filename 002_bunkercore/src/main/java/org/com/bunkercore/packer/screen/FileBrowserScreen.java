/*
 * Shows a file picker screen that lists the directories and matching files of one folder, lets the
 * user move through folders, and hands a chosen path to a callback. In OPEN mode the result is a
 * clicked file. In SAVE mode it is the folder plus a typed name. Setup in m_7856_ computes the
 * layout and then calls refreshEntries. refreshEntries rebuilds the shared entries list from
 * currentDir, and the render and mouse handlers both walk that list with the same row geometry.
 * When navigationRoot is set, allowed() gates every listing, navigation step and final result, so
 * nothing outside that root is reachable.
 */
package org.com.bunkercore.packer.screen;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.utils.SDFRenderUtils;
import org.lwjgl.glfw.GLFW;

/**
 * Bunker Core 内置文件浏览器
 * 支持打开模式（选择文件）和保存模式（输入文件名保存）
 */
public class FileBrowserScreen extends Screen {

    // ═══════════════════════════════════════════════════════════════
    //  模式   枚举
    // ═══════════════════════════════════════════════════════════════

    public enum Mode { OPEN, SAVE }

    // ═══════════════════════════════════════════════════════════════
    //  颜   色   定   义
    // ═══════════════════════════════════════════════════════════════

    private static final int COLOR_BG              = 0xF0181820;
    /**
     * Colors are packed ARGB ints with alpha in the top byte; interpolate and the status-message
     * fade both depend on that layout.
     */
    private static final int COLOR_PANEL            = 0xFF1E1E22;
    private static final int COLOR_ITEM             = 0xFF262629;
    private static final int COLOR_ITEM_HOVER       = 0xFF323235;
    private static final int COLOR_ITEM_ALT         = 0xFF2A2A2D;
    private static final int COLOR_DIR              = 0xFF2D3748;
    private static final int COLOR_DIR_HOVER        = 0xFF3B4A63;
    private static final int COLOR_TEXT             = 0xFFE2E8F0;
    private static final int COLOR_TEXT_MUTED        = 0xFF8B8B94;
    private static final int COLOR_ACCENT            = 0xFF6C8BFF;
    private static final int COLOR_ENABLED           = 0xFF22C55E;
    private static final int COLOR_DANGER            = 0xFFEF4444;
    private static final int COLOR_BORDER            = 0xFF3F3F46;
    private static final int COLOR_DIALOG_BG         = 0xFF1A1A20;
    private static final int COLOR_SELECTED          = 0xFF1E3A5F;

    // ═══════════════════════════════════════════════════════════════
    //  字   段
    // ═══════════════════════════════════════════════════════════════

    private final Screen parentScreen;
    private final Mode mode;
    /**
     * Matched as case-insensitive suffixes with endsWith; null or empty means no filtering, and in
     * SAVE mode the first element is appended to names that match none.
     */
    private final String[] extensions;
    private final String dialogTitle;
    /**
     * Invoked only from handleConfirm, after the parent screen is restored; cancelling never calls
     * it.
     */
    private final Consumer<Path> callback;

    /**
     * Kept absolute and normalized; every assignment is followed by refreshEntries so entries
     * always describe this folder.
     */
    private Path currentDir;
    private Path homeDir;
    /**
     * Null means navigation is unrestricted; only restrictTo sets it, and allowed() treats it as
     * an inclusive lower bound.
     */
    private Path navigationRoot;
    /**
     * Only file rows set this (folder clicks navigate instead); each refreshEntries clears it, so
     * a selection never survives a directory change.
     */
    private Path selectedPath;
    /**
     * Rebuilt by refreshEntries; row i is drawn and hit-tested at listY + 4 - scrollOffset + i *
     * fileItemHeight.
     */
    private List<FileEntry> entries = new ArrayList<>();

    // 布局参数
    private int listX, listY, listWidth, listHeight;
    private int toolbarY;
    private int pathY, pathHeight;
    /**
     * Row height in pixels; the default is replaced in m_7856_ by max(16, 20 * uiScale) before any
     * entries are laid out.
     */
    private int fileItemHeight = 20;
    private int maxVisibleItems;
    /**
     * Pixel offset of the list content, clamped by the scroll handler to between 0 and
     * contentHeight - listHeight + 8.
     */
    private int scrollOffset = 0;
    /**
     * entries.size() * fileItemHeight; drives both scroll clamping and the scrollbar thumb size.
     */
    private int contentHeight = 0;

    // 保存模式下的文件名输入框
    private EditBox fileNameField;
    /**
     * Held so a name set before m_7856_ creates the field can still be applied once the field
     * exists.
     */
    private String defaultFileName = null;

    // 状态消息
    private String statusMessage = null;
    /**
     * Wall-clock milliseconds from showStatus; the render loop fades the message out between 2 and
     * 3 seconds after this.
     */
    private long statusMessageTime = 0;

    // 文件类型过滤：默认只显示指定扩展名的文件，可切换显示全部
    private boolean showAllFiles = false;
    /**
     * Summary line drawn at the bottom of the list; the empty-directory hint also checks its
     * prefix to tell a read failure from an empty folder.
     */
    private String debugInfo = "";

    // 确认 / 取消按钮位置
    private int confirmBtnX, cancelBtnX;
    private int upBtnX, homeBtnX;
    /**
     * Initial values are replaced in m_7856_; both widths feed the confirm/cancel positions and
     * the filename field width.
     */
    private int toolbarBtnW = 80, toolbarBtnH = 20;

    // 刷新 / 过滤按钮位置
    private int refreshBtnX, filterBtnX;

    // ═══════════════════════════════════════════════════════════════
    //  构   造   方   法
    // ═══════════════════════════════════════════════════════════════

    public FileBrowserScreen(@Nullable Screen parentScreen, Mode mode, Path initialDir,
                              @Nullable String[] extensions, String title, Consumer<Path> callback) {
        // The title goes both to the screen component and to dialogTitle.
        super(Component.m_237113_(title));
        this.parentScreen = parentScreen;
        this.mode = mode;
        this.extensions = extensions;
        this.dialogTitle = title;
        this.callback = callback;
        // A null initialDir falls back to the process working directory, resolved to an absolute
        // normalized path so later startsWith checks compare like with like.
        this.currentDir = initialDir != null ? initialDir.toAbsolutePath().normalize() : Paths.get(".").toAbsolutePath().normalize();
        // Home starts as the opening folder; setHomeDir or restrictTo may replace it.
        this.homeDir = currentDir;
    }

    /**
     * Passing null disables the home button, because both its hover test and its click test
     * require homeDir != null.
     */
    public void setHomeDir(Path homeDir) {
        this.homeDir = homeDir != null ? homeDir.toAbsolutePath().normalize() : null;
    }

    /**
     * Moves home and the current folder to the root but does not refresh, so it takes effect at
     * the next refreshEntries, normally the one at the end of m_7856_.
     */
    public void restrictTo(Path root) {
        this.navigationRoot = root.toAbsolutePath().normalize();
        this.homeDir = navigationRoot;
        this.currentDir = navigationRoot;
    }

    /**
     * A null navigationRoot permits every path. Otherwise the normalized path must lie under the
     * root, compared by whole name elements, so "/a/bc" is not under "/a/b". The loop then checks
     * the path and every ancestor below navigationRoot, and rejects the path if any of them is a
     * symbolic link.
     */
    private boolean allowed(Path path) {
        if (navigationRoot == null) return true;
        Path normalized = path.toAbsolutePath().normalize();
        if (!normalized.startsWith(navigationRoot)) return false;
        for (Path current = normalized; current != null && !current.equals(navigationRoot); current = current.getParent()) {
            if (Files.isSymbolicLink(current)) return false;
        }
        return true;
    }

    public EditBox getFileNameField() { return fileNameField; }

    /**
     * Before m_7856_ the field is still null, so only defaultFileName is stored and the setup
     * copies it in; afterwards the text is pushed into the live field directly.
     */
    public void setDefaultFileName(String name) {
        this.defaultFileName = name;
        if (this.fileNameField != null) {
            this.fileNameField.m_94144_(name);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  初   始   化
    // ═══════════════════════════════════════════════════════════════

    @Override
    protected void m_7856_() {
        // Layout is recomputed from the scale and screen size each time this setup runs. Worked
        // example at scale 1.0 on a 400x300 screen: margin 16, listY 36, listWidth 368, and in
        // OPEN mode listHeight = 300 - 36 - 36 = 228.
        double uiScale = PackerSelectScreen.getUiScale();
        int scaledMargin = Math.max(8, (int)(16 * uiScale));

        // 文件列表区域
        listX = scaledMargin;
        listY = (int)(36 * uiScale);
        listWidth = Math.max(120, this.f_96543_ - scaledMargin * 2);
        // SAVE mode reserves an extra 28 * scale pixels under the list for the filename row that
        // renderFileNameField draws at listY + listHeight + 6.
        int bottomReserved = (int)(36 * uiScale) + (mode == Mode.SAVE ? (int)(28 * uiScale) : 0);
        listHeight = Math.max(60, this.f_96544_ - listY - bottomReserved);

        // 底部工具栏
        toolbarY = this.f_96544_ - (int)(30 * uiScale);

        // 路径栏
        pathY = (int)(22 * uiScale);
        pathHeight = (int)(14 * uiScale);

        // The row height floor of 16 keeps rows readable at small scales; 20 * 0.5 = 10 would
        // otherwise be used.
        fileItemHeight = Math.max(16, (int)(20 * uiScale));
        toolbarBtnW = Math.max(60, (int)(80 * uiScale));
        toolbarBtnH = (int)(20 * uiScale);

        // 工具栏按钮位置
        int centerX = this.f_96543_ / 2;
        confirmBtnX = centerX - toolbarBtnW - 4;
        cancelBtnX = centerX + 4;
        upBtnX = listX;
        homeBtnX = listX + (int)(26 * uiScale);
        int pathBtnSize = (int)(22 * uiScale);
        // The filter and refresh buttons are packed from the right edge of the path bar inward,
        // each one pathBtnSize plus a 2 * scale gap apart.
        filterBtnX = listX + listWidth - pathBtnSize - (int)(2 * uiScale);
        refreshBtnX = filterBtnX - pathBtnSize - (int)(2 * uiScale);

        // Integer division, so with listHeight 228 and rows of 20 this gives 11 whole rows.
        maxVisibleItems = listHeight / fileItemHeight;

        // 保存模式：创建文件名输入框
        if (mode == Mode.SAVE) {
            // The width leaves room for the two toolbar buttons; renderFileNameField recomputes
            // the same formula and repositions the field every frame, so the 0,0 origin here is
            // temporary.
            fileNameField = new EditBox(this.f_96547_, 0, 0, listWidth - toolbarBtnW * 2 - 16, 20,
                    Component.m_237113_("文件名"));
            fileNameField.m_94199_(128);
            fileNameField.m_94194_(true);
            fileNameField.m_93692_(true);
            this.m_7522_(fileNameField);
            if (defaultFileName != null) {
                fileNameField.m_94144_(defaultFileName);
            }
        }

        // Runs last because it needs fileItemHeight from the layout above to compute
        // contentHeight.
        refreshEntries();
    }

    // ═══════════════════════════════════════════════════════════════
    //  刷新目录条目（核心逻辑）
    // ═══════════════════════════════════════════════════════════════

    private void refreshEntries() {
        // Clearing selection and scroll together ensures a stale selection or offset from the
        // previous folder can't point past the new list.
        entries.clear();
        selectedPath = null;
        scrollOffset = 0;

        // When the current folder falls outside the root, the list stays empty and only the
        // message is shown.
        if (!allowed(currentDir)) {
            debugInfo = "目录超出预设交流范围";
            return;
        }

        File dir = currentDir.toFile();

        // A path that exists but is not a directory skips this block and later fails in listFiles,
        // which returns null for it. A missing path is created with mkdirs first.
        if (!dir.exists() || !dir.isDirectory()) {
            if (!dir.exists() && !dir.mkdirs()) {
                if (navigationRoot != null) {
                    debugInfo = "目录读取失败：" + currentDir;
                    return;
                }
                // Without a root, a folder that can neither be found nor created is replaced by
                // the game directory so the browser still opens somewhere usable; with a root it
                // stops instead, which keeps the view inside the root.
                Path gameDir = Minecraft.m_91087_().f_91069_.toPath().toAbsolutePath().normalize();
                currentDir = gameDir;
                dir = currentDir.toFile();
            }
        }

        // 添加上级目录条目（".."），不低于 navigationRoot
        Path parent = currentDir.getParent();
        // The ".." row appears only when the parent passes allowed(), so at navigationRoot itself
        // there is no way to climb higher from the list.
        if (parent != null && allowed(parent)) {
            entries.add(new FileEntry("..", parent, true, true));
        }

        // 列出所有子目录和匹配文件
        File[] files = dir.listFiles();
        // Both counts stay 0 when the listing fails, which also keeps the auto-show-all check
        // below from firing.
        int filesCount = 0, dirsCount = 0;
        int totalRawFiles = 0;

        if (files == null) {
            debugInfo = "目录读取失败：" + currentDir;
        } else {
            totalRawFiles = files.length;
            // A one-element array because the filter lambda cannot assign a local variable; it
            // counts directories as they pass.
            int[] counters = {0}; // [目录计数]
            List<File> filtered = Arrays.stream(files)
                .filter(f -> {
                    // Each child is checked separately so a symbolic link inside the root is
                    // hidden even though its name lies under it.
                    if (!allowed(f.toPath())) return false;
                    if (f.isDirectory()) {
                        counters[0]++;
                        return true;
                    }
                    // Directories pass every filter, even hidden ones; hidden files are excluded
                    // even when showAllFiles is on.
                    if (f.isHidden()) return false;
                    if (showAllFiles) return true;
                    if (extensions != null && extensions.length > 0) {
                        String name = f.getName().toLowerCase();
                        for (String ext : extensions) {
                            if (name.endsWith(ext.toLowerCase())) return true;
                        }
                        return false;
                    }
                    return true;
                })
                .sorted((a, b) -> {
                    // Folders sort before files, then names compare case-insensitively, so "b.txt"
                    // lands between "A.txt" and "C.txt".
                    if (a.isDirectory() && !b.isDirectory()) return -1;
                    if (!a.isDirectory() && b.isDirectory()) return 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                })
                .collect(Collectors.toList());

            // Because every directory that reaches the list was counted, subtracting gives the
            // number of files that passed the filter.
            dirsCount = counters[0];
            filesCount = filtered.size() - dirsCount;

            for (File f : filtered) {
                entries.add(new FileEntry(f.getName(), f.toPath(), f.isDirectory(), false));
            }

            // The first count is the raw listing size, including entries the filter dropped, so
            // "共" can exceed "显示".
            debugInfo = String.format("目录：%s  |  共 %d 项（%d 文件 / %d 文件夹）  |  显示 %d 项",
                    currentDir.getFileName() != null ? currentDir.getFileName().toString() : currentDir.toString(),
                    totalRawFiles, totalRawFiles - dirsCount, dirsCount, filesCount + dirsCount);
        }

        // Set on every successful pass, including the recursive one below, so the scroll range
        // always matches the final list.
        contentHeight = entries.size() * fileItemHeight;

        // 如果过滤后空而原始有文件，自动切换为显示全部
        if (filesCount == 0 && totalRawFiles > dirsCount && !showAllFiles) {
            // Fires once when files exist but none match the extensions. With showAllFiles now
            // true the recursive call cannot re-enter here. Example: a folder of 3 .png files and
            // 1 subfolder with extension ".txt" gives filesCount 0, total 4 > 1 dirs, so the list
            // switches to show all.
            showAllFiles = true;
            refreshEntries();
        }
    }

    /**
     * Same suffix test as the listing filter; used only for the icon colour, green for a matching
     * file and muted for one shown via show-all.
     */
    private boolean matchesExtension(String filename) {
        if (extensions == null || extensions.length == 0) return true;
        String lower = filename.toLowerCase();
        for (String ext : extensions) {
            if (lower.endsWith(ext.toLowerCase())) return true;
        }
        return false;
    }

    // ═══════════════════════════════════════════════════════════════
    //  渲   染
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Draw order is background, title, path bar, list, filename field, toolbar, then status,
        // so later items paint over earlier ones.
        this.m_280273_(graphics);

        // 标题
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, COLOR_TEXT);

        // 路径栏
        renderPathBar(graphics, mouseX, mouseY);

        // 文件列表
        renderFileList(graphics, mouseX, mouseY, partialTicks);

        // 保存模式：文件名输入区域
        if (mode == Mode.SAVE && fileNameField != null) {
            renderFileNameField(graphics, mouseX, mouseY, partialTicks);
        }

        // 底部工具栏
        renderToolbar(graphics, mouseX, mouseY, partialTicks);

        // 状态消息
        if (statusMessage != null) {
            // The message is cleared lazily here, the first frame after 3 seconds, rather than by
            // a timer.
            long elapsed = System.currentTimeMillis() - statusMessageTime;
            if (elapsed > 3000) {
                statusMessage = null;
            } else {
                // Full opacity for 2 seconds, then a linear fade; at 2500 ms alpha is 0.5,
                // alphaVal 127, giving colour 0x7FE2E8F0.
                float alpha = elapsed > 2000 ? 1.0f - (elapsed - 2000) / 1000.0f : 1.0f;
                int alphaVal = (int)(alpha * 255);
                graphics.m_280056_(this.f_96547_, statusMessage, listX + 4, toolbarY + 6,
                        (alphaVal << 24) | 0x00E2E8F0, true);
            }
        }
    }

    /** 路径栏：返回上级 + 主页按钮 + 当前路径显示 + 刷新按钮 + 过滤器按钮 */
    private void renderPathBar(GuiGraphics graphics, int mouseX, int mouseY) {
        // The path bar spans the list width; its buttons sit inside it and share its vertical
        // extent for hit-testing.
        SDFRenderUtils.drawPanel(graphics, listX, pathY, listWidth, pathHeight,
                4f, 0xFF23232A, 0xFF1B1B20, COLOR_BORDER, 0.5f);

        // ↑ 上级按钮
        boolean upHover = mouseX >= upBtnX && mouseX <= upBtnX + 24
                && mouseY >= pathY && mouseY <= pathY + pathHeight;
        // Hover tests a 24-pixel-wide span while the button draws 22 wide from x+1, so the
        // clickable area covers the drawn button with one pixel to spare on each side.
        drawPathBtn(graphics, upBtnX + 1, pathY + 1, 22, pathHeight - 2, "↑", upHover);

        // ⌂ 主页按钮
        boolean homeHover = homeDir != null && mouseX >= homeBtnX && mouseX <= homeBtnX + 24
                && mouseY >= pathY && mouseY <= pathY + pathHeight;
        drawPathBtn(graphics, homeBtnX + 1, pathY + 1, 22, pathHeight - 2, "⌂", homeHover);

        // 当前路径文本
        String pathText = truncatePath(currentDir.toString(), listWidth - 100);
        // About 100 pixels are reserved for the four buttons, and truncatePath trims the start of
        // the path so its tail, the current folder name, stays visible.
        graphics.m_280056_(this.f_96547_, pathText, homeBtnX + 28, pathY + (pathHeight - this.f_96547_.f_92713_) / 2 + 1,
                COLOR_TEXT_MUTED, true);

        // ↻ 刷新按钮
        boolean refreshHover = mouseX >= refreshBtnX && mouseX <= refreshBtnX + 22
                && mouseY >= pathY && mouseY <= pathY + pathHeight;
        drawPathBtn(graphics, refreshBtnX + 1, pathY + 1, 20, pathHeight - 2, "↻", refreshHover);

        // 过滤器切换按钮
        boolean filterHover = mouseX >= filterBtnX && mouseX <= filterBtnX + 22
                && mouseY >= pathY && mouseY <= pathY + pathHeight;
        // In show-all mode the button stays green regardless of hover, with "*" instead of "F" as
        // the label.
        int filterColor;
        if (showAllFiles) {
            filterColor = COLOR_ENABLED; // 显示全部 — 绿色
        } else {
            filterColor = filterHover ? COLOR_DIR_HOVER : COLOR_DIR; // 仅文件 — 默认色
        }
        SDFRenderUtils.fillRoundedGradient(graphics, filterBtnX + 1, pathY + 1, 20, pathHeight - 2,
                3f, interpolate(filterColor, 0xFFFFFFFF, 0.08f), interpolate(filterColor, 0xFF000000, 0.1f));
        graphics.m_280137_(this.f_96547_, showAllFiles ? "*" : "F", filterBtnX + 11,
                pathY + (pathHeight - this.f_96547_.f_92713_) / 2 + 1, COLOR_TEXT);
    }

    /**
     * Shared look for the path-bar buttons: a vertical gradient from a slightly lightened to a 10%
     * darkened base, plus an outline when hovered.
     */
    private void drawPathBtn(GuiGraphics graphics, int x, int y, int w, int h, String label, boolean hover) {
        int color = hover ? COLOR_DIR_HOVER : COLOR_DIR;
        SDFRenderUtils.fillRoundedGradient(graphics, x, y, w, h, 3f,
                interpolate(color, 0xFFFFFFFF, hover ? 0.08f : 0.02f), interpolate(color, 0xFF000000, 0.1f));
        if (hover) {
            SDFRenderUtils.drawRoundedRect(graphics, x + 0.5f, y + 0.5f, w - 1, h - 1, 3f,
                    0x668FB0FF);
        }
        graphics.m_280137_(this.f_96547_, label, x + w / 2, y + (h - this.f_96547_.f_92713_) / 2 + 1, COLOR_TEXT);
    }

    /**
     * Blends each ARGB channel linearly with t clamped to 0..1. For 0xFF2D3748 toward white at
     * 0.08, red becomes 45 + 210 * 0.08 = 61.8, truncated to 61.
     */
    private static int interpolate(int from, int to, float amount) {
        float t = Math.max(0f, Math.min(1f, amount));
        int fromA = (from >> 24) & 0xFF;
        int fromR = (from >> 16) & 0xFF;
        int fromG = (from >> 8) & 0xFF;
        int fromB = from & 0xFF;
        int toA = (to >> 24) & 0xFF;
        int toR = (to >> 16) & 0xFF;
        int toG = (to >> 8) & 0xFF;
        int toB = to & 0xFF;
        // Channels are truncated toward zero, and alpha stays 255 when both inputs are opaque.
        return ((int)(fromA + (toA - fromA) * t) << 24)
                | ((int)(fromR + (toR - fromR) * t) << 16)
                | ((int)(fromG + (toG - fromG) * t) << 8)
                | (int)(fromB + (toB - fromB) * t);
    }

    /** 文件列表渲染 */
    private void renderFileList(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // 列表背景
        SDFRenderUtils.drawPanel(graphics, listX, listY, listWidth, listHeight,
                6f, 0xEE20202B, 0xEE16161E, COLOR_BORDER, 0.4f);

        // 列表裁剪区域
        graphics.m_280588_(listX, listY, listX + listWidth, listY + listHeight);

        // The same base as the click handler, so hover, selection and clicks line up for a given
        // scrollOffset.
        int renderY = listY + 4 - scrollOffset;
        int innerX = listX + 4;
        int innerWidth = listWidth - 8;

        for (int i = 0; i < entries.size(); i++) {
            FileEntry entry = entries.get(i);
            int entryY = renderY + i * fileItemHeight;

            // 可见性检查
            if (entryY + fileItemHeight < listY || entryY > listY + listHeight) continue;

            // Rows partly outside the list are still drawn but clipped by the scissor area opened
            // above.
            boolean hover = mouseX >= innerX && mouseX <= innerX + innerWidth
                    && mouseY >= entryY && mouseY <= entryY + fileItemHeight;
            boolean selected = selectedPath != null && selectedPath.equals(entry.path);
            boolean isDir = entry.isDirectory;
            boolean isParent = entry.isParentDir;

            // 条目背景
            int bgColor;
            if (selected) {
                bgColor = COLOR_SELECTED;
            } else if (hover) {
                bgColor = isDir ? COLOR_DIR_HOVER : COLOR_ITEM_HOVER;
            } else {
                // Alternating shades apply only to file rows; folders use one colour, and
                // selection outranks hover.
                bgColor = isDir ? COLOR_DIR : (i % 2 == 0 ? COLOR_ITEM : COLOR_ITEM_ALT);
            }
            SDFRenderUtils.fillRoundedGradient(graphics, innerX, entryY, innerWidth, fileItemHeight - 1, 4f,
                    interpolate(bgColor, 0xFFFFFFFF, selected || hover ? 0.06f : 0.02f),
                    interpolate(bgColor, 0xFF000000, 0.1f));

            if (selected) {
                SDFRenderUtils.drawRoundedRect(graphics, innerX + 0.5f, entryY + 0.5f,
                        innerWidth - 1, fileItemHeight - 2, 4f, 0x668FB0FF);
            }

            // 左侧图标区域
            int iconX = innerX + 6;
            // Centers the 8-pixel-tall icon vertically in the row; with rows of 20 it starts 6
            // pixels down.
            int centerY = entryY + (fileItemHeight - 8) / 2;

            if (isParent) {
                graphics.m_280056_(this.f_96547_, "↑ ..", iconX, entryY + (fileItemHeight - this.f_96547_.f_92713_) / 2 + 1,
                        COLOR_TEXT_MUTED, true);
            } else if (isDir) {
                // 文件夹图标：简单矩形
                SDFRenderUtils.fillRoundedGradient(graphics, iconX, centerY, 10, 8, 2f, 0xFF8FB0FF, 0xFF4F6EF7);
                graphics.m_280056_(this.f_96547_, "▤", iconX + 14, entryY + (fileItemHeight - this.f_96547_.f_92713_) / 2 + 1,
                        COLOR_TEXT, true);
            } else {
                // 文件图标：简单矩形
                SDFRenderUtils.drawRoundedRect(graphics, iconX, centerY, 8, 10, 2f,
                        matchesExtension(entry.name) ? COLOR_ENABLED : COLOR_TEXT_MUTED);
                graphics.m_280056_(this.f_96547_, entry.name, iconX + 14, entryY + (fileItemHeight - this.f_96547_.f_92713_) / 2 + 1,
                        selected ? COLOR_TEXT : COLOR_TEXT_MUTED, true);
            }

            // 文件夹名称显示
            if (!isParent && isDir) {
                String displayText = entry.name + "/";
                graphics.m_280056_(this.f_96547_, displayText, iconX + 28,
                        entryY + (fileItemHeight - this.f_96547_.f_92713_) / 2 + 1, COLOR_TEXT, true);
            }
        }

        // Closes the clipping opened before the loop, so the debug line, hints and scrollbar below
        // are not clipped.
        graphics.m_280618_();

        // 调试信息行（列表底部）
        if (!debugInfo.isEmpty()) {
            // Placed on the last text line inside the list, over the bottom rows, with a dark
            // backing rectangle for legibility.
            int debugY0 = listY + listHeight - this.f_96547_.f_92713_ - 2;
            SDFRenderUtils.drawRoundedRect(graphics, listX + 4, debugY0 - 2, listWidth - 8, this.f_96547_.f_92713_ + 4, 2f, 0xCC1A1A20);
            graphics.m_280056_(this.f_96547_, debugInfo, listX + 8, debugY0, COLOR_TEXT_MUTED, true);
        }

        // 空目录提示
        boolean onlyParent = entries.size() == 1;
        // A list of exactly one row triggers the centred hint; which hint is chosen depends on the
        // debugInfo prefix and on whether a filter is active.
        if (onlyParent) {
            int msgY = listY + listHeight / 2 - 10;
            if (debugInfo.startsWith("目录读取失败")) {
                graphics.m_280137_(this.f_96547_, "无法读取目录，请检查权限", this.f_96543_ / 2, msgY, COLOR_DANGER);
            } else if (!showAllFiles && extensions != null && extensions.length > 0) {
                graphics.m_280137_(this.f_96547_, "没有匹配的文件，点右上角 ★ 显示全部", this.f_96543_ / 2, msgY, COLOR_TEXT_MUTED);
                graphics.m_280137_(this.f_96547_, "支持的格式：" + String.join(" / ", extensions), this.f_96543_ / 2, msgY + 12, COLOR_TEXT_MUTED);
            } else {
                graphics.m_280137_(this.f_96547_, "此目录为空", this.f_96543_ / 2, msgY, COLOR_TEXT_MUTED);
            }
        }

        // 滚动条
        int maxScroll = Math.max(0, contentHeight - listHeight);
        if (maxScroll > 0) {
            // The thumb length is proportional to the visible fraction with a 20-pixel floor; with
            // listHeight 300 and contentHeight 600 it is 150.
            int scrollBarH = Math.max(20, listHeight * listHeight / contentHeight);
            // Maps scrollOffset 0..maxScroll onto the track from listY+4 to
            // listY+listHeight-4-thumb; halfway through a 300-pixel scroll puts the thumb 71
            // pixels into a 142-pixel track.
            int scrollBarY = listY + 4 + (int)((float)scrollOffset / maxScroll * (listHeight - 8 - scrollBarH));
            SDFRenderUtils.fillRoundedGradient(graphics, listX + listWidth - 6, scrollBarY, 3, scrollBarH, 1.5f,
                    0xFF8FB0FF, COLOR_ACCENT);
        }
    }

    /** 保存模式文件名输入区域 */
    private void renderFileNameField(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Sits just below the list in the space m_7856_ reserved for SAVE mode.
        int fieldY = listY + listHeight + 6;
        int fieldX = listX;
        int fieldW = listWidth - toolbarBtnW * 2 - 16;

        // 文件名标签
        graphics.m_280056_(this.f_96547_, "文件名:", fieldX, fieldY + 6, COLOR_TEXT_MUTED, true);

        // 输入框
        fileNameField.m_252865_(fieldX + 44);
        // Position and size are set every frame, so a layout change from m_7856_ takes effect
        // without rebuilding the field; the 44-pixel offset leaves room for the label.
        fileNameField.m_253211_(fieldY);
        fileNameField.m_93674_(fieldW - 44);
        fileNameField.setHeight(20);
        fileNameField.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    /** 底部工具栏：确认 + 取消 */
    private void renderToolbar(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // 分隔线
        SDFRenderUtils.drawRoundedRect(graphics, listX, toolbarY - 4, listWidth, 1f, 0.5f, COLOR_BORDER);

        String confirmText = mode == Mode.SAVE ? "保存" : "打开";
        // Only the appearance uses this; clicking a disabled-looking button still calls
        // handleConfirm, which shows the matching status message.
        boolean canConfirm = mode == Mode.SAVE
                ? (fileNameField != null && !fileNameField.m_94155_().trim().isEmpty())
                : (selectedPath != null);

        // 确认按钮
        boolean confirmHover = mouseX >= confirmBtnX && mouseX <= confirmBtnX + toolbarBtnW
                && mouseY >= toolbarY && mouseY <= toolbarY + toolbarBtnH;
        // Green when a confirm is possible, darker green on hover, border grey otherwise.
        int confirmColor = canConfirm ? (confirmHover ? 0xFF16A34A : COLOR_ENABLED) : COLOR_BORDER;
        SDFRenderUtils.fillRoundedGradient(graphics, confirmBtnX, toolbarY, toolbarBtnW, toolbarBtnH, 5f,
                interpolate(confirmColor, 0xFFFFFFFF, canConfirm ? 0.08f : 0.02f), interpolate(confirmColor, 0xFF000000, 0.12f));
        SDFRenderUtils.fillRoundedSheen(graphics, confirmBtnX, toolbarY, toolbarBtnW, toolbarBtnH, 5f,
                canConfirm ? 0x08FFFFFF : 0x04000000, 0.5f);
        graphics.m_280137_(this.f_96547_, confirmText, confirmBtnX + toolbarBtnW / 2,
                toolbarY + (toolbarBtnH - this.f_96547_.f_92713_) / 2 + 1,
                canConfirm ? 0xFFFFFFFF : COLOR_TEXT_MUTED);

        // 取消按钮
        boolean cancelHover = mouseX >= cancelBtnX && mouseX <= cancelBtnX + toolbarBtnW
                && mouseY >= toolbarY && mouseY <= toolbarY + toolbarBtnH;
        int cancelColor = cancelHover ? 0xFF3F3F46 : 0xFF27272A;
        SDFRenderUtils.fillRoundedGradient(graphics, cancelBtnX, toolbarY, toolbarBtnW, toolbarBtnH, 5f,
                interpolate(cancelColor, 0xFFFFFFFF, 0.05f), interpolate(cancelColor, 0xFF000000, 0.1f));
        SDFRenderUtils.fillRoundedSheen(graphics, cancelBtnX, toolbarY, toolbarBtnW, toolbarBtnH, 5f,
                0x08000000, 0.5f);
        graphics.m_280137_(this.f_96547_, "取消", cancelBtnX + toolbarBtnW / 2,
                toolbarY + (toolbarBtnH - this.f_96547_.f_92713_) / 2 + 1, COLOR_TEXT);
    }

    // ═══════════════════════════════════════════════════════════════
    //  事   件   处   理
    // ═══════════════════════════════════════════════════════════════

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons and unhandled left clicks fall
        // through to the superclass.
        if (button == 0) {
            // 返回上级按钮
            if (mouseX >= upBtnX && mouseX <= upBtnX + 24
                    && mouseY >= pathY && mouseY <= pathY + pathHeight) {
                navigateUp();
                return true;
            }

            // 主页按钮
            if (homeDir != null && mouseX >= homeBtnX && mouseX <= homeBtnX + 24
                    && mouseY >= pathY && mouseY <= pathY + pathHeight) {
                currentDir = homeDir;
                refreshEntries();
                return true;
            }

            // 刷新按钮
            if (mouseX >= refreshBtnX && mouseX <= refreshBtnX + 22
                    && mouseY >= pathY && mouseY <= pathY + pathHeight) {
                refreshEntries();
                return true;
            }

            // Filter toggle button
            if (mouseX >= filterBtnX && mouseX <= filterBtnX + 22
                    && mouseY >= pathY && mouseY <= pathY + pathHeight) {
                showAllFiles = !showAllFiles;
                refreshEntries();
                return true;
            }

            // 文件列表点击
            int innerX = listX + 4;
            int innerWidth = listWidth - 8;
            int renderY = listY + 4 - scrollOffset;

            // Rows are tested in list order, and the first hit wins.
            for (int i = 0; i < entries.size(); i++) {
                FileEntry entry = entries.get(i);
                int entryY = renderY + i * fileItemHeight;

                // Requiring the cursor inside the list rectangle stops clicks on rows scrolled
                // under the path bar or toolbar. The row's last pixel is excluded, so adjacent
                // rows never both match.
                if (mouseY >= listY && mouseY < listY + listHeight
                    && mouseX >= innerX && mouseX <= innerX + innerWidth
                    && mouseY >= entryY && mouseY <= entryY + fileItemHeight - 1) {
                    // The ".." row goes through navigateUp, so it gets the same root check as the
                    // up button.
                    if (entry.isParentDir) {
                        navigateUp();
                    } else if (entry.isDirectory) {
                        currentDir = entry.path;
                        refreshEntries();
                    } else {
                        // Clicking a file in SAVE mode also copies its name into the field, so
                        // confirming overwrites that file's path.
                        selectedPath = entry.path;
                        // 保存模式下自动填充文件名
                        if (mode == Mode.SAVE && fileNameField != null) {
                            fileNameField.m_94144_(entry.name);
                        }
                    }
                    return true;
                }
            }

            // 保存模式：文件名输入框点击
            if (mode == Mode.SAVE && fileNameField != null && fileNameField.m_5953_(mouseX, mouseY)) {
                // The field is checked after the list, so a click over both is taken by the list.
                return fileNameField.m_6375_(mouseX, mouseY, button);
            }

            // 确认按钮
            if (mouseX >= confirmBtnX && mouseX <= confirmBtnX + toolbarBtnW
                    && mouseY >= toolbarY && mouseY <= toolbarY + toolbarBtnH) {
                handleConfirm();
                return true;
            }

            // 取消按钮
            if (mouseX >= cancelBtnX && mouseX <= cancelBtnX + toolbarBtnW
                    && mouseY >= toolbarY && mouseY <= toolbarY + toolbarBtnH) {
                handleCancel();
                return true;
            }
        }
        // Reached for non-left buttons and left clicks that hit nothing above, so any registered
        // child still gets the event.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel step moves 20 pixels; up (positive delta) lowers the offset. With 30 rows of
        // 20 and listHeight 300, the offset stays within 0..308.
        scrollOffset = (int) Math.max(0, Math.min(
                Math.max(0, contentHeight - listHeight + 8),
                scrollOffset - delta * 20));
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape → cancel
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape and Enter are taken before the filename field sees them, so pressing Enter
            // while typing confirms immediately.
            handleCancel();
            return true;
        }
        // Enter → confirm
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            handleConfirm();
            return true;
        }

        // Other keys go to the field only while it reports focus; otherwise the superclass handles
        // them.
        if (mode == Mode.SAVE && fileNameField != null && fileNameField.m_93696_()) {
            return fileNameField.m_7933_(keyCode, scanCode, modifiers);
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters follow the same focus rule as key presses.
        if (mode == Mode.SAVE && fileNameField != null && fileNameField.m_93696_()) {
            return fileNameField.m_5534_(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_86600_() {
        // Per-tick work is forwarded to the filename field, and only in SAVE mode.
        if (mode == Mode.SAVE && fileNameField != null) {
            fileNameField.m_94120_();
        }
    }

    @Override
    public void m_7379_() {
        // Closing this screen any other way returns to the parent exactly like the cancel button,
        // without calling the callback.
        handleCancel();
    }

    // ═══════════════════════════════════════════════════════════════
    //  内部导航
    // ═══════════════════════════════════════════════════════════════

    private void navigateUp() {
        // At the filesystem root getParent is null and nothing happens; with a root set, the step
        // is also refused once the parent leaves it.
        Path parent = currentDir.getParent();
        if (parent != null && allowed(parent)) {
            currentDir = parent;
            refreshEntries();
        }
    }

    private void handleConfirm() {
        // Both branches either return early with a status message or produce a path, which is then
        // checked against the root before use.
        Path resultPath = null;

        if (mode == Mode.SAVE) {
            // Surrounding whitespace is trimmed so a name of only spaces counts as empty.
            String filename = fileNameField != null ? fileNameField.m_94155_().trim() : "";
            if (filename.isEmpty()) {
                showStatus("请输入文件名");
                return;
            }
            // 确保扩展名
            if (extensions != null && extensions.length > 0) {
                // The name is kept if it already ends with any allowed suffix; otherwise the first
                // suffix is appended, so "save" with {".txt", ".log"} becomes "save.txt".
                boolean hasExt = false;
                for (String ext : extensions) {
                    if (filename.toLowerCase().endsWith(ext.toLowerCase())) {
                        hasExt = true;
                        break;
                    }
                }
                if (!hasExt) {
                    filename += extensions[0];
                }
            }
            // Resolving against currentDir means a name containing separators or ".." can point
            // elsewhere, which is why the allowed() check follows.
            resultPath = currentDir.resolve(filename);
        } else {
            if (selectedPath == null) {
                showStatus("请先选择一个文件");
                return;
            }
            resultPath = selectedPath;
        }

        Path finalPath = resultPath;
        // Applies to both modes, so neither a typed name nor a selected file can yield a path
        // outside the root or through a symbolic link.
        if (!allowed(finalPath)) {
            showStatus("请选择预设交流目录内的文件");
            return;
        }
        // The parent screen is shown before the callback runs, so a callback that opens another
        // screen replaces the parent rather than being replaced by it.
        Minecraft.m_91087_().m_91152_(parentScreen);
        if (callback != null) {
            callback.accept(finalPath);
        }
    }

    /**
     * Shared by the cancel button, Escape and the close override; the callback is never invoked
     * from here.
     */
    private void handleCancel() {
        Minecraft.m_91087_().m_91152_(parentScreen);
    }

    /**
     * Replaces any message already showing and restarts the 3-second display window.
     */
    private void showStatus(String message) {
        this.statusMessage = message;
        this.statusMessageTime = System.currentTimeMillis();
    }

    private String truncatePath(String path, int maxWidth) {
        // Drops leading characters one at a time until "..." plus the remaining tail fits; if even
        // one trailing character is too wide, only "..." is returned.
        if (this.f_96547_.m_92895_(path) <= maxWidth) return path;
        String prefix = "...";
        int prefixW = this.f_96547_.m_92895_(prefix);
        for (int i = 1; i < path.length(); i++) {
            String trunc = prefix + path.substring(i);
            if (this.f_96547_.m_92895_(trunc) <= maxWidth) {
                return trunc;
            }
        }
        return prefix;
    }

    // ═══════════════════════════════════════════════════════════════
    //  内部数据类
    // ═══════════════════════════════════════════════════════════════

    private static class FileEntry {
        /**
         * Immutable row data; the ".." row is marked as both a directory and a parent, and the
         * click handler tests isParentDir first.
         */
        final String name;
        final Path path;
        final boolean isDirectory;
        final boolean isParentDir;

        FileEntry(String name, Path path, boolean isDirectory, boolean isParentDir) {
            this.name = name;
            this.path = path;
            this.isDirectory = isDirectory;
            this.isParentDir = isParentDir;
        }
    }
}
