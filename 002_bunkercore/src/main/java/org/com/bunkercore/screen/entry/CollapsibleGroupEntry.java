/*
 * Implements a config list entry that shows a clickable header and, under it, an indented column
 * of child ConfigEntry rows that slide open and shut. Children come from addChild, from the typed
 * add* helpers that wrap it, or from a lazy builder that runs on first expansion; popup host and
 * style are pushed down the tree of children. The render pass caches the row's left, top and
 * width, and the mouse handlers hit-test the header and each child against those cached values, so
 * input is placed correctly only after a frame has been drawn. An animation fraction, stepped by
 * tickAnimation, scales both the reported height and the visible child area, while the expanded
 * flag decides whether input reaches children.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.screen.widget.ButtonIcons;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 可折叠分组配置条目
 * <p>
 * 特点：
 * <ul>
 *   <li>标题头部带有展开/收起箭头指示器</li>
 *   <li>内容区域根据展开状态渐变显示/隐藏</li>
 *   <li>带有渐变背景和缩进线</li>
 *   <li>子条目在视觉上相对父级缩进</li>
 *   <li>点击标题头部切换展开/收起状态</li>
 * </ul>
 * 视觉层次结构：
 * <pre>
 * ▼ 组标题             ← 可折叠头部
 * │  ├─ 子条目 1      ← 缩进显示的子条目
 * │  ├─ 子条目 2
 * │  └─ 子条目 3
 * </pre>
 */
public class CollapsibleGroupEntry extends ConfigEntry {


    /** 标题头部高度（像素） */
    private static final int HEADER_HEIGHT = 24;
    /** 子条目缩进量（像素） */
    private static final int CHILD_INDENT = 12;
    /**
     * Width of the restore-button column at each child's right edge. Drawing and click handling
     * both place it at childLeft + childWidth - 16, so the two code paths must change together.
     */
    private static final int RESTORE_COL_WIDTH = 16;
    /** 展开/收起动画速度（每帧插值系数） */
    private static final float ANIM_SPEED = 0.18f;

    /**
     * Insertion order is both the top-to-bottom drawing order and the hit-test order; duplicates
     * are allowed because addChild only rejects null.
     */
    private final List<ConfigEntry> children = new ArrayList<>();
    /** Pending lazily-built children callback (built when the group is first expanded) */
    private Runnable lazyChildren;
    /** Pending lazily-applied style */
    private ComponentStyle lazyStyle;
    /**
     * Stores a builder that ensureChildren runs later, typically to add children, and collapses
     * the group so the builder waits until something expands it. Calling this again before
     * expansion replaces the stored builder.
     */
    public CollapsibleGroupEntry setLazyChildren(Runnable builder) {
        this.lazyChildren = builder;
        this.collapsedByDefault();
        return this;
    }
    /**
     * True while a lazy builder is stored and has not run yet.
     */
    public boolean hasUnbuiltChildren() {
        return lazyChildren != null;
    }
    /**
     * The field is cleared before the builder runs, so a nested call during the builder, for
     * example one that expands this group, cannot run it a second time. After the builder
     * finishes, the popup host and any earlier style are applied again, so children it added get
     * them as well.
     */
    private void ensureChildren() {
        Runnable pending = lazyChildren;
        if (pending != null) {
            lazyChildren = null;
            pending.run();
            setPopupHost(popupHost);
            if (lazyStyle != null) {
                setStyle(lazyStyle);
            }
        }
    }

    /** 展开/收起状态 */
    private boolean expanded = true;
    /** 展开动画进度 0.0~1.0 */
    private float expandAnim = 1.0f;
    /** 子条目区域背景色 */
    private int childAreaBgColor = 0x1A000000;
    /** 缓存的渲染坐标 */
    private int cachedLeft, cachedTop, cachedWidth;

    /**
     * Direct child that last took focus through m_7522_. Key, character, drag and release events
     * go only to this child, and a header click clears it.
     */
    private ConfigEntry focusedChild;

    /**
     * Any listener passed to m_7522_, whether or not it is a child; this is the one that gets
     * m_93692_(false) when a different listener arrives.
     */
    private GuiEventListener lastFocused;

    /**
     * Kept so that children added later or built lazily can receive it; stays null until
     * setPopupHost is called.
     */
    private PopupHost popupHost;

    /**
     * The previous listener is unfocused only when it differs from the new one, so repeating the
     * call with the same child leaves it focused. focusedChild changes only for direct children;
     * null or a foreign listener leaves it as it was.
     */
    public void m_7522_(@Nullable GuiEventListener listener) {

        if (this.lastFocused != null && this.lastFocused != listener) {
            this.lastFocused.m_93692_(false);
        }
        this.lastFocused = listener;

        if (listener instanceof ConfigEntry entry && children.contains(entry)) {
            this.focusedChild = entry;
        }

    }

    /**
     * Returns the raw last listener, which may not be a child; getFocusedChild gives the innermost
     * entry instead.
     */
    @Nullable
    public GuiEventListener m_7222_() {
        return this.lastFocused;
    }

    /**
     * Walks down nested groups: when the focused child is itself a group, that group answers. The
     * result is therefore the deepest focused entry, or null if any group on the chain has no
     * focused child.
     */
    @Nullable
    public ConfigEntry getFocusedChild() {
        if (focusedChild instanceof CollapsibleGroupEntry collapsible) {
            return collapsible.getFocusedChild();
        }
        return focusedChild;
    }

    /** 头部文字颜色 */
    private int headerTextColor = 0xFFE2E8F0;
    /** 箭头颜色 */
    private int arrowColorExpanded = 0xFF6C8BFF;
    /**
     * The arrow color blends from this value to arrowColorExpanded as expandAnim moves from 0 to
     * 1.
     */
    private int arrowColorCollapsed = 0xFF71717A;
    /** 计数文字颜色 */
    private int countColor = 0xFF71717A;
    /** 头部背景色 */
    private int headerBgColor = 0x18FFFFFF;
    /**
     * Used instead of headerBgColor while headerHovered, set by the last render, is true.
     */
    private int headerBgHoverColor = 0x28FFFFFF;
    /** 展开区域左侧指示线颜色 */
    private int indentLineColor = 0x406C8BFF;

    /** 头部是否悬停 */
    private boolean headerHovered = false;

    /**
     * Read once at construction from the client instance returned by Minecraft.m_91087_().
     */
    private final Font font = Minecraft.m_91087_().f_91062_;

    /**
     * The group starts expanded, with expandAnim at 1 and no children. height is set to the header
     * height, but getHeight is overridden and computes the full height on each call.
     */
    public CollapsibleGroupEntry(Component labelName) {
        super(labelName);
        this.height = HEADER_HEIGHT;
    }

    // ======================== 子条目管理 ========================

    /**
     * 添加子条目（通用方法）
     * <p>
     * 接受任意 {@link ConfigEntry} 子类实例。
     *
     * @param child 子条目（如 BooleanEntry / NumberEntry / StringEntry / EnumEntry 等）
     * @return this（链式调用）
     */
    public CollapsibleGroupEntry addChild(ConfigEntry child) {
        // A null child is ignored. The popup host is passed at once only to a PopupEntry, and only
        // if a host is already set; nested and dynamic groups receive it on the next setPopupHost.
        // No style is applied here.
        if (child != null) {
            this.children.add(child);
            if (popupHost != null && child instanceof PopupEntry pe) {
                pe.setPopupHost(popupHost);
            }
        }
        return this;
    }

    /**
     * 获取不可变的子条目列表
     */
    public List<ConfigEntry> getChildren() {
        // The returned view shows later additions but cannot be changed through it.
        return Collections.unmodifiableList(children);
    }

    // ======================== 链式便捷方法（委托到 addChild） ========================

    /**
     * 添加布尔开关子条目
     */
    public CollapsibleGroupEntry addBoolean(Component name,
                                            Supplier<Boolean> getter, Consumer<Boolean> setter) {
        return addChild(new BooleanEntry(name, getter, setter));
    }

    /**
     * 添加布尔开关子条目（指定显示样式）
     */
    public CollapsibleGroupEntry addBoolean(Component name,
                                            Supplier<Boolean> getter, Consumer<Boolean> setter,
                                            BooleanEntry.DisplayStyle style) {
        return addChild(new BooleanEntry(name, getter, setter, style));
    }

    /**
     * 添加整数子条目
     */
    public CollapsibleGroupEntry addInt(Component name,
                                        Supplier<Integer> getter, Consumer<Integer> setter,
                                        int min, int max, int step) {
        // The lambdas convert between the typed getter and setter and NumberEntry's Number values;
        // the setter receives n.intValue(), so a fractional value is truncated toward zero before
        // it is stored.
        return addChild(new NumberEntry(name,
                () -> getter.get(),
                n -> setter.accept(n.intValue()),
                NumberEntry.NumberType.INT, min, max, step));
    }

    /**
     * 添加整数子条目（默认步进=1）
     */
    public CollapsibleGroupEntry addInt(Component name,
                                        Supplier<Integer> getter, Consumer<Integer> setter,
                                        int min, int max) {
        // Delegates with a step of 1.
        return addInt(name, getter, setter, min, max, 1);
    }

    /**
     * 添加浮点数（double）子条目
     */
    public CollapsibleGroupEntry addDouble(Component name,
                                           Supplier<Double> getter, Consumer<Double> setter,
                                           double min, double max, double step) {
        return addChild(new NumberEntry(name,
                () -> getter.get(),
                n -> setter.accept(n.doubleValue()),
                NumberEntry.NumberType.DOUBLE, min, max, step));
    }

    /**
     * 添加浮点数（double）子条目（默认步进=0.1）
     */
    public CollapsibleGroupEntry addDouble(Component name,
                                           Supplier<Double> getter, Consumer<Double> setter,
                                           double min, double max) {
        return addDouble(name, getter, setter, min, max, 0.1);
    }

    /**
     * 添加浮点数（float）子条目
     */
    public CollapsibleGroupEntry addFloat(Component name,
                                          Supplier<Float> getter, Consumer<Float> setter,
                                          float min, float max, float step) {
        return addChild(new NumberEntry(name,
                () -> getter.get(),
                n -> setter.accept(n.floatValue()),
                NumberEntry.NumberType.FLOAT, min, max, step));
    }

    /**
     * 添加长整数子条目
     */
    public CollapsibleGroupEntry addLong(Component name,
                                         Supplier<Long> getter, Consumer<Long> setter,
                                         long min, long max, long step) {
        return addChild(new NumberEntry(name,
                () -> getter.get(),
                n -> setter.accept(n.longValue()),
                NumberEntry.NumberType.LONG, min, max, step));
    }

    /**
     * 添加范围数字子条目（双滑块，整数）
     */
    public CollapsibleGroupEntry addIntRange(Component name,
                                             Supplier<Integer> minGetter, Consumer<Integer> minSetter,
                                             Supplier<Integer> maxGetter, Consumer<Integer> maxSetter,
                                             int min, int max, int step,
                                             Consumer<Number[]> onChange) {
        // One NumberEntry with two getter/setter pairs serves as the range entry. The callback is
        // attached only when it is non-null, and the shorter overload always passes null.
        var ne = new NumberEntry(name,
                () -> minGetter.get(), n -> minSetter.accept(n.intValue()),
                () -> maxGetter.get(), n -> maxSetter.accept(n.intValue()),
                NumberEntry.NumberType.INT, min, max, step);
        if (onChange != null) ne.setOnChange(onChange);
        return addChild(ne);
    }

    /**
     * 添加范围数字子条目（双滑块，整数，默认步进=1）
     */
    public CollapsibleGroupEntry addIntRange(Component name,
                                             Supplier<Integer> minGetter, Consumer<Integer> minSetter,
                                             Supplier<Integer> maxGetter, Consumer<Integer> maxSetter,
                                             int min, int max) {
        // Delegates with a step of 1 and no change callback.
        return addIntRange(name, minGetter, minSetter, maxGetter, maxSetter, min, max, 1, null);
    }

    /**
     * 添加范围数字子条目（双滑块，浮点）
     */
    public CollapsibleGroupEntry addDoubleRange(Component name,
                                                Supplier<Double> minGetter, Consumer<Double> minSetter,
                                                Supplier<Double> maxGetter, Consumer<Double> maxSetter,
                                                double min, double max, double step,
                                                Consumer<Number[]> onChange) {
        var ne = new NumberEntry(name,
                () -> minGetter.get(), n -> minSetter.accept(n.doubleValue()),
                () -> maxGetter.get(), n -> maxSetter.accept(n.doubleValue()),
                NumberEntry.NumberType.DOUBLE, min, max, step);
        if (onChange != null) ne.setOnChange(onChange);
        return addChild(ne);
    }

    /**
     * 添加范围数字子条目（双滑块，浮点，默认步进=0.1）
     */
    public CollapsibleGroupEntry addDoubleRange(Component name,
                                                Supplier<Double> minGetter, Consumer<Double> minSetter,
                                                Supplier<Double> maxGetter, Consumer<Double> maxSetter,
                                                double min, double max) {
        return addDoubleRange(name, minGetter, minSetter, maxGetter, maxSetter, min, max, 0.1, null);
    }

    /**
     * 添加字符串子条目
     */
    public CollapsibleGroupEntry addString(Component name,
                                           Supplier<String> getter, Consumer<String> setter) {
        return addChild(new StringEntry(name, getter, setter));
    }

    /**
     * 添加枚举单选子条目
     */
    public <T extends Enum<T>> CollapsibleGroupEntry addEnum(Component name,
                                                             Supplier<T> getter, Consumer<T> setter,
                                                             Class<T> enumClass) {
        return addChild(new EnumEntry<>(name, getter, setter, enumClass));
    }

    /**
     * 添加枚举单选子条目（自定义显示文本函数）
     */
    public <T extends Enum<T>> CollapsibleGroupEntry addEnum(Component name,
                                                             Supplier<T> getter, Consumer<T> setter,
                                                             Class<T> enumClass, Function<T, String> labelFn) {
        return addChild(new EnumEntry<>(name, getter, setter, enumClass, labelFn));
    }

    /**
     * 添加物品选择子条目
     */
    public CollapsibleGroupEntry addItemSelect(Component name,
                                            Supplier<Item> getter,
                                            Consumer<Item> setter) {
        return addChild(ItemSelectEntry.ofItem(name, getter, setter));
    }

    /**
     * 添加物品选择子条目（支持额外的配置）
     */
    public CollapsibleGroupEntry addItemSelect(Component name,
                                            Supplier<Item> getter,
                                            Consumer<Item> setter,
                                            @Nullable Consumer<ItemSelectEntry> configure) {
        // configure runs before addChild, so it sees the entry before any popup host is assigned.
        var entry = ItemSelectEntry.ofItem(name, getter, setter);
        if (configure != null) {
            configure.accept(entry);
        }
        return addChild(entry);
    }

    /**
     * 添加实体选择子条目
     */
    public CollapsibleGroupEntry addEntitySelect(Component name,
                                              Supplier<EntityType<?>> getter,
                                              Consumer<EntityType<?>> setter) {
        return addChild(new EntityEntry(name, getter, setter));
    }

    /**
     * 添加字符串列表子条目
     */
    public CollapsibleGroupEntry addStringList(Component name,
                                              Supplier<List<?>> getter, Consumer<List<?>> setter) {
        return addChild(new DynamicListEntry(name, getter, setter, DynamicListEntry.ItemType.STRING));
    }

    /**
     * 添加数字列表子条目
     */
    public CollapsibleGroupEntry addNumberList(Component name,
                                              Supplier<List<?>> getter, Consumer<List<?>> setter) {
        return addChild(new DynamicListEntry(name, getter, setter, DynamicListEntry.ItemType.NUMBER));
    }

    /**
     * 添加通用动态列表子条目
     */
    public CollapsibleGroupEntry addDynamicList(Component name,
                                               Supplier<List<?>> getter, Consumer<List<?>> setter,
                                               DynamicListEntry.ItemType itemType) {
        return addChild(new DynamicListEntry(name, getter, setter, itemType));
    }

    /**
     * 添加字典编辑器子条目
     */
    public CollapsibleGroupEntry addMapEditor(Component name,
                                              Supplier<?> getter, Consumer<?> setter) {
        return addChild(new MapEditorEntry(name, getter, setter));
    }

    /**
     * 添加颜色选择子条目
     */
    public CollapsibleGroupEntry addColor(Component name,
                                          Supplier<Integer> getter, Consumer<Integer> setter) {
        return addChild(new ColorEntry(name, getter, setter));
    }

    /**
     * 添加颜色选择子条目（带变更回调）
     */
    public CollapsibleGroupEntry addColor(Component name,
                                            Supplier<Integer> getter, Consumer<Integer> setter,
                                            Consumer<Integer> onChange) {
        var ce = new ColorEntry(name, getter, setter);
        if (onChange != null) ce.setOnChange(onChange);
        return addChild(ce);
    }

    /**
     * 添加嵌套的可折叠分组子条目（递归嵌套）
     */
    public CollapsibleGroupEntry addCollapsibleGroup(Component name, Consumer<CollapsibleGroupEntry> configure) {
        // The nested group is configured before it is added, so its children already exist when
        // the parent later propagates style or popup host.
        var group = new CollapsibleGroupEntry(name);
        if (configure != null) {
            configure.accept(group);
        }
        return addChild(group);
    }

    /**
     * 添加自定义 ConfigEntry 到折叠区域（委托到 addChild）
     */
    public CollapsibleGroupEntry addEntry(ConfigEntry entry) {
        return addChild(entry);
    }

    /**
     * 添加自定义 ConfigEntry 到折叠区域（委托到 addChild）
     */
    public CollapsibleGroupEntry addCustomEntry(ConfigEntry entry) {
        return addChild(entry);
    }

    // ======================== 展开/收起控制 ========================

    /**
     * 获取当前展开状态
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 设置展开/收起状态
     */
    public void setExpanded(boolean expanded) {
        // Unlike toggle, this sets expandAnim straight to 0 or 1, so there is no slide. When
        // expanding, lazy children are built before the flag is set.
        if (expanded) ensureChildren();
        this.expanded = expanded;
        this.expandAnim = expanded ? 1.0f : 0.0f;
    }

    /**
     * 切换展开/收起状态
     */
    public void toggle() {
        // Only flips the flag; expandAnim stays where it is and tickAnimation moves it toward the
        // new target. Lazy children are built only on a collapsed-to-expanded change.
        if (!expanded) ensureChildren();
        this.expanded = !this.expanded;
    }

    /**
     * 设置默认折叠（初始收起状态）
     * @return this（链式调用）
     */
    public CollapsibleGroupEntry collapsedByDefault() {
        // Sets both the flag and the animation to collapsed without building lazy children, so
        // nothing below the header is drawn on the first frame.
        this.expanded = false;
        this.expandAnim = 0.0f;
        return this;
    }

    /**
     * 设置默认展开
     * @return this（链式调用）
     */
    public CollapsibleGroupEntry expandedByDefault() {
        // Builds any lazy children at once, because the group becomes visible immediately.
        ensureChildren();
        this.expanded = true;
        this.expandAnim = 1.0f;
        return this;
    }

    // ======================== PopupHost 传播 ========================

    public void setPopupHost(PopupHost popupHost) {
        // Stores the host and passes it one level down. Nested and dynamic groups then pass it on
        // themselves, so the whole subtree receives it; other child types are skipped.
        this.popupHost = popupHost;
        for (var child : children) {
            if (child instanceof PopupEntry popupEntry) {
                popupEntry.setPopupHost(popupHost);
            } else if (child instanceof CollapsibleGroupEntry nested) {
                nested.setPopupHost(popupHost);
            } else if (child instanceof DynamicGroupEntry dynamic) {
                dynamic.setPopupHost(popupHost);
            }
        }
    }

    // ======================== 布局计算 ========================

    @Override
    public int getHeight() {
        // 计算所有子条目的总高度
        int childrenHeight = 0;
        // Child heights are summed and scaled by expandAnim, truncating to int. Example: children
        // of 20 and 30 pixels at expandAnim 0.5 give 24 + (int)(50 * 0.5) = 49; when collapsed the
        // result is 24. Nested groups report their own animated height, so the sum follows their
        // animations too.
        for (var child : children) {
            childrenHeight += child.getHeight();
        }
        // 头部高度 + 展开动画进度下的内容高度
        int animatedHeight = (int)(childrenHeight * expandAnim);
        return HEADER_HEIGHT + animatedHeight;
    }

    /**
     * 获取展开状态下的内容区域高度（不含头部和过渡）
     */
    private int getChildAreaHeight() {
        // Same sum as getHeight but unscaled, giving the fully open content height.
        int h = 0;
        for (var child : children) {
            h += child.getHeight();
        }
        return h;
    }

    /**
     * 推进展开/收起动画 + 子条目动画
     */
    public void tickAnimation() {
        // Moves expandAnim 18% of the remaining distance toward the target on each call. Opening
        // from 0 gives 0.18, then 0.3276, then about 0.449, so the 0.3 threshold for child clicks
        // and scrolls is passed on the second tick. Nested and dynamic groups are stepped by the
        // same call; other children are not.
        float target = expanded ? 1.0f : 0.0f;
        // 线性插值向目标状态收敛
        expandAnim += (target - expandAnim) * ANIM_SPEED;
        expandAnim = Mth.m_14036_(expandAnim, 0.0f, 1.0f);
        // 子条目动画
        for (var child : children) {
            if (child instanceof CollapsibleGroupEntry nested) {
                nested.tickAnimation();
            } else if (child instanceof DynamicGroupEntry dynamic) {
                dynamic.tickAnimation();
            }
        }
    }

    @Override
    public void tick() {
        // Forwards to every child whatever the expanded state, so collapsed children keep ticking.
        for (var child : children) {
            child.tick();
        }
    }

    // ======================== 渲染 ========================

    @Override
    public void m_6311_(GuiGraphics gfx, int index, int rowTop, int rowLeft, int rowWidth, int entryHeight,
                      int mouseX, int mouseY, boolean isMouseOver, float delta) {
        // The mouse handlers hit-test against these cached values, so clicks are matched to the
        // position from the last drawn frame.
        this.cachedLeft = rowLeft;
        this.cachedTop = rowTop;
        this.cachedWidth = rowWidth;

        // Edges are inclusive, so the hover band is HEADER_HEIGHT + 1 pixels tall; the click test
        // in m_6375_ uses the same bounds.
        this.headerHovered = mouseX >= rowLeft && mouseX <= rowLeft + rowWidth &&
                mouseY >= rowTop && mouseY <= rowTop + HEADER_HEIGHT;

        // === 1. 渲染标题头部 ===
        renderHeader(gfx, rowTop, rowLeft, rowWidth, mouseX, mouseY);

        // === 2. 渲染子条目区域（带裁剪 + 渐变过渡） ===
        if (expandAnim > 0.001f && !children.isEmpty()) {
            // Children are skipped once expandAnim is at or below 0.001, a value the easing
            // approaches while the group collapses.
            renderChildren(gfx, rowTop, rowLeft, rowWidth, mouseX, mouseY, delta);
        }

        // === 3. 渲染 hover 检测 ===
        postRenderHoverCheck(gfx, mouseX, mouseY,
                rowLeft, rowTop, rowWidth, entryHeight);
    }

    /**
     * 渲染可折叠头部
     */
    private void renderHeader(GuiGraphics gfx, int rowTop, int rowLeft, int rowWidth,
                              int mouseX, int mouseY) {
        // Vertical text offset: half of what HEADER_HEIGHT leaves after subtracting font.f_92710_.
        int textY = rowTop + (HEADER_HEIGHT - font.f_92710_) / 2;

        // 头部背景：渐变圆角
        int bgTarget = headerHovered ? headerBgHoverColor : headerBgColor;
        int headerRadius = 5;
        // The gradient runs from the base color moved 5% toward opaque white to the base moved 8%
        // toward opaque black. interpolateColor also blends alpha, so a translucent base becomes
        // slightly more opaque at both ends.
        int startColor = interpolateColor(bgTarget, 0xFFFFFFFF, 0.05f);
        int endColor = interpolateColor(bgTarget, 0xFF000000, 0.08f);
        SDFRenderUtils.fillRoundedGradient(gfx, rowLeft, rowTop, rowWidth, HEADER_HEIGHT, headerRadius,
                startColor, endColor);
        SDFRenderUtils.fillRoundedSheen(gfx, rowLeft, rowTop, rowWidth, HEADER_HEIGHT, headerRadius, 0x08000000, 0.5f);

        // 展开/收起指示条（左侧竖线 + 背景）
        int indicatorColor = interpolateColor(0x4071717A, arrowColorExpanded, expandAnim);
        // The strip's color follows expandAnim from a fixed muted color to arrowColorExpanded, and
        // the fill is a gradient from that color lightened 25% toward white. A 16-pixel bar in the
        // 24-pixel header sits (24 - 16) / 2 = 4 pixels below the top.
        int indicatorHeight = 16;
        SDFRenderUtils.fillRoundedGradient(gfx, rowLeft + 2, rowTop + (HEADER_HEIGHT - indicatorHeight) / 2,
                3, indicatorHeight, 1.5f,
                interpolateColor(indicatorColor, 0xFFFFFFFF, 0.25f), indicatorColor);

        // 箭头文本
        int arrowColor = interpolateColor(arrowColorCollapsed, arrowColorExpanded, expandAnim);
        // The glyph switches at the halfway point of the animation, while its color blends
        // continuously.
        String arrow = expandAnim > 0.5f ? "▼" : "▶";
        gfx.m_280056_(font, arrow,
                rowLeft + 9, textY, arrowColor, false);

        // 标题文字（截断处理）
        String displayLabel = checkLabelTruncation(font,
                labelName.getString(), rowWidth - 90);
        // Label width is capped at rowWidth - 90, which leaves room for the arrow on the left and
        // the count on the right.
        gfx.m_280056_(font,
                displayLabel, rowLeft + 22, textY, headerTextColor, false);

        // 计数标签 "N 项"
        if (!children.isEmpty()) {
            // Counts direct children only, not nested descendants, and is right-aligned 8 pixels
            // from the row's right edge.
            String countText = children.size() + " 项";
            int countWidth = font.m_92895_(countText);
            int countX = rowLeft + rowWidth - countWidth - 8;
            gfx.m_280056_(font,
                    countText, countX, textY, countColor, false);
        }
    }

    /**
     * 渲染子条目区域（带几何裁剪、渐变过渡和平滑展开动画）
     */
    private void renderChildren(GuiGraphics gfx, int rowTop, int rowLeft, int rowWidth,
                                int mouseX, int mouseY, float delta) {
        // Children are indented by CHILD_INDENT and always get at least 50 pixels of width.
        int contentTop = rowTop + HEADER_HEIGHT;
        int childLeft = rowLeft + CHILD_INDENT;
        int childWidth = Math.max(50, rowWidth - CHILD_INDENT);

        // Visible height is fullAreaHeight scaled by expandAnim, passed to m_14045_ with bounds 0
        // and fullAreaHeight. Example: 80 pixels of children at expandAnim 0.25 show the top 20
        // pixels. This is the same truncated value getHeight adds, so the drawn area matches the
        // reported height.
        int fullAreaHeight = getChildAreaHeight();
        // 用动画进度控制可见 Y 范围（裁剪底部）
        int visibleHeight = Mth.m_14045_((int)(fullAreaHeight * expandAnim), 0, fullAreaHeight);
        if (visibleHeight <= 0) return;

        int contentBottomVisibleEdge = contentTop + visibleHeight;

        // --- 左侧缩进指示线 ---
        int indentLineX = rowLeft + CHILD_INDENT / 2;
        // One pixel wide, halfway across the indent, and inset 2 pixels from the top and from the
        // visible bottom.
        SDFRenderUtils.fill(gfx, indentLineX, contentTop + 2, indentLineX + 1, contentBottomVisibleEdge - 2,
                indentLineColor);

        // --- 启用裁剪区域 ---
        gfx.m_280588_(childLeft, contentTop, childLeft + childWidth, contentBottomVisibleEdge);

        // --- 渲染每个子条目 ---
        int yOffset = contentTop;
        // Children are stacked from contentTop. A child lying wholly below the visible edge is
        // skipped but still advances yOffset, so the positions of later children stay correct; a
        // child only partly inside is drawn and cut off by the clipping region set above.
        for (int i = 0; i < children.size(); i++) {
            ConfigEntry child = children.get(i);
            int childH = child.getHeight();

            // 可见性检查 — 子条目完全在裁剪区域外则跳过渲染
            if (yOffset + childH < contentTop || yOffset > contentBottomVisibleEdge) {
                yOffset += childH;
                continue;
            }

            // Inclusive bounds, so the shared border row between two children counts as hovering
            // both.
            boolean cHover = mouseX >= childLeft && mouseX <= childLeft + childWidth &&
                    mouseY >= yOffset && mouseY <= yOffset + childH;

            // 绘制子条目（使用缩进后的坐标和宽度）— 留出右侧恢复按钮列
            boolean hasRestore = child.hasRestoreAction() && !child.isRestoreButtonSelfDrawn();
            // When this group draws the restore column, the child is narrowed by RESTORE_COL_WIDTH
            // plus a 2-pixel gap; children that draw their own restore button keep the full width.
            // Example: childWidth 200 gives the child 182 pixels, and the column starts at
            // childLeft + 184.
            int colW = hasRestore ? childWidth - RESTORE_COL_WIDTH - 2 : childWidth;
            // The child's index within this group is passed as its row index.
            child.m_6311_(gfx, i, yOffset, childLeft, colW, childH, mouseX, mouseY, cHover, delta);

            if (hasRestore) {
                drawChildRestoreButton(gfx, child, childLeft + colW + 2, yOffset, childH, mouseX, mouseY);
            }

            // 子条目间的分隔线（最后一个除外）
            if (i < children.size() - 1) {
                // The separator is the bottom pixel row of each child except the last, and it
                // spans the full child width, restore column included.
                int sepY = yOffset + childH - 1;
                // 仅在裁剪区内绘制分隔线
                if (sepY >= contentTop && sepY < contentBottomVisibleEdge) {
                    SDFRenderUtils.fill(gfx, childLeft, sepY,
                            childLeft + childWidth, sepY + 1, 0x10FFFFFF);
                }
            }

            yOffset += childH;
        }

        // --- 禁用裁剪 ---
        gfx.m_280618_();

    }

    /**
     * 在统一的右侧柱内绘制单个子条目的恢复按钮
     *
     * @param colX 恢复列左边界
     * @param childY 子条目 Y 坐标
     * @param childH 子条目高度
     */
    private void drawChildRestoreButton(GuiGraphics gfx, ConfigEntry child, int colX,
                                         int childY, int childH, int mouseX, int mouseY) {
        // Hover covers the whole column width and the child's full height. The 14 by 12 capsule
        // starts (16 - 14) / 2 = 1 pixel into the column and the 12-pixel icon starts 2 pixels in;
        // both sit (childH - 12) / 2 below the child's top.
        boolean hovered = mouseX >= colX && mouseX <= colX + RESTORE_COL_WIDTH && mouseY >= childY && mouseY <= childY + childH;
        int btnSize = 12;
        int pillW = btnSize + 2;
        SDFRenderUtils.drawCapsule(gfx,
                colX + (RESTORE_COL_WIDTH - pillW) / 2f, childY + (childH - btnSize) / 2f,
                pillW, btnSize, hovered ? 0x336C8BFF : 0x14000000);
        ButtonIcons.RESET.render(gfx, colX + (RESTORE_COL_WIDTH - btnSize) / 2, childY + (childH - btnSize) / 2,
                btnSize, hovered ? 0xFF8FB0FF : 0xFF8B8B94);
    }

    // ======================== 输入事件处理 ========================

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; other buttons return false and never reach the children.
        if (button != 0) return false;

        // 检查是否点击了标题头部 → 切换展开/收起
        if (mouseY >= cachedTop && mouseY <= cachedTop + HEADER_HEIGHT &&
            mouseX >= cachedLeft && mouseX <= cachedLeft + cachedWidth) {
            // 切换前释放子条目持有的焦点，防止键盘事件作用到不可见的子条目
            if (focusedChild != null) {
                // Only focusedChild is cleared here; lastFocused is kept and is still what m_7222_
                // returns.
                focusedChild.m_93692_(false);
                focusedChild = null;
            }
            toggle();
            return true;
        }

        // 检查是否点击了子条目区域
        if (!expanded || expandAnim <= 0.3f) return false;

        // Clicks reach children only while the group is expanded and expandAnim is above 0.3. When
        // a collapse starts the flag is already false, so clicks stop at once. The layout below
        // repeats renderChildren's positions from the cached frame values, without the
        // visible-height cutoff.
        int contentTop = cachedTop + HEADER_HEIGHT;
        int childLeft = cachedLeft + CHILD_INDENT;
        int childWidth = Math.max(50, cachedWidth - CHILD_INDENT);
        int yOffset = contentTop;

        for (int i = 0; i < children.size(); i++) {
            ConfigEntry child = children.get(i);
            int childH = child.getHeight();

            if (mouseY >= yOffset && mouseY <= yOffset + childH &&
                mouseX >= childLeft && mouseX <= childLeft + childWidth) {
                // 点击在右侧恢复列 → 重置子条目
                if (child.hasRestoreAction() && !child.isRestoreButtonSelfDrawn()) {
                    // Same x as the drawn column: childLeft + childWidth - 16.
                    int colX = childLeft + (childWidth - RESTORE_COL_WIDTH - 2) + 2;
                    if (mouseX >= colX && mouseX <= colX + RESTORE_COL_WIDTH) {
                        // After restoring, the child takes focus so the following key events go to
                        // it.
                        child.runRestoreAction();
                        m_7522_(child);
                        return true;
                    }
                }
                // 传递点击到子条目
                if (child.m_6375_(mouseX, mouseY, button)) {
                    // Only a child that reports the click as consumed takes focus. If it returns
                    // false the loop moves on, and because bounds are inclusive the next child can
                    // also be tested on a shared border pixel.
                    m_7522_(child);
                    return true;
                }
            }
            yOffset += childH;
        }

        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag and release go to the focused child with no position check, so a drag that leaves
        // the child's row still reaches it. Both are dropped once the group is collapsed.
        if (!expanded) return false;
        // 转发拖拽事件到当前聚焦的子条目
        if (focusedChild != null) {
            return focusedChild.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!expanded) return false;
        // 转发松开事件到当前聚焦的子条目（释放拖拽等状态）
        if (focusedChild != null) {
            return focusedChild.m_6348_(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The first child under the pointer gets the scroll and its result is returned directly,
        // so a child that ignores scrolling makes the group return false without trying other
        // children.
        if (!expanded || expandAnim <= 0.3f) return false;

        int contentTop = cachedTop + HEADER_HEIGHT;
        int childLeft = cachedLeft + CHILD_INDENT;
        int childWidth = Math.max(50, cachedWidth - CHILD_INDENT);
        int yOffset = contentTop;

        for (int i = 0; i < children.size(); i++) {
            ConfigEntry child = children.get(i);
            int childH = child.getHeight();
            if (mouseY >= yOffset && mouseY <= yOffset + childH &&
                mouseX >= childLeft && mouseX <= childLeft + childWidth) {
                // 将滚轮事件传递给具体的子条目
                return child.m_6050_(mouseX, mouseY, delta);
            }
            yOffset += childH;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key events reach only the focused child, and only while the group is expanded.
        if (!expanded) return false;
        // 转发按键事件到当前聚焦的子条目
        if (focusedChild != null && focusedChild.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Same rule as key events: only the focused child, only while expanded.
        if (!expanded) return false;
        // 转发字符输入事件到当前聚焦的子条目
        if (focusedChild != null && focusedChild.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return false;
    }

    // ======================== 样式管理 ========================

    @Override
    public CollapsibleGroupEntry setStyle(ComponentStyle style) {
        // The style is stored so ensureChildren can apply it to lazily built children. Its fields
        // are read directly, so a null style throws. Both the expanded arrow color and the indent
        // line take accentPrimary.
        this.lazyStyle = style;
        this.headerTextColor = style.textColor;
        this.arrowColorExpanded = style.accentPrimary;
        this.arrowColorCollapsed = style.textMuted;
        this.countColor = style.textMuted;
        this.headerBgColor = style.bgBase;
        this.headerBgHoverColor = style.bgHover;
        this.indentLineColor = style.accentPrimary;
        // 传播样式到所有子条目
        for (var child : children) {
            child.setStyle(style);
        }
        return this;
    }

    // ======================== 生命周期管理 ========================

    @Override
    public void save() {
        // Reaches every existing child whether the group is collapsed or not; children that a lazy
        // builder has not created yet are neither saved nor reset.
        for (var child : children) {
            child.save();
        }
    }

    @Override
    public void reset() {
        for (var child : children) {
            child.reset();
        }
    }

    @Override
    public void renderPendingTooltip(GuiGraphics gfx) {
        // The group's own pending tooltip is handled first, then each child's in list order.
        super.renderPendingTooltip(gfx);
        for (var child : children) {
            child.renderPendingTooltip(gfx);
        }
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // Returns an empty list as soon as the group is collapsed, even while the closing
        // animation is still playing; when expanded it returns a live read-only view.
        if (!expanded) return Collections.emptyList();
        return Collections.unmodifiableList(children);
    }

    /**
     * 颜色线性插值（ARGB 格式）
     */
    private static int interpolateColor(int from, int to, float t) {
        // t is clamped to the range 0 to 1 and each 8-bit channel is blended separately,
        // truncating toward zero. Example: 0xFF000000 to 0xFFFFFFFF at t 0.5 gives 0 + 255 * 0.5 =
        // 127.5, truncated to 127 per color channel, so 0xFF7F7F7F. Masking after each shift keeps
        // channel values in 0 to 255 even when the ARGB int is negative.
        t = Math.max(0f, Math.min(1f, t));
        int fa = (from >> 24) & 0xFF, ta = (to >> 24) & 0xFF;
        int fr = (from >> 16) & 0xFF, tr = (to >> 16) & 0xFF;
        int fg = (from >> 8) & 0xFF, tg = (to >> 8) & 0xFF;
        int fb = from & 0xFF, tb = to & 0xFF;

        return ((int)(fa + (ta - fa) * t) << 24) |
               ((int)(fr + (tr - fr) * t) << 16) |
               ((int)(fg + (tg - fg) * t) << 8) |
                (int)(fb + (tb - fb) * t);
    }
}
