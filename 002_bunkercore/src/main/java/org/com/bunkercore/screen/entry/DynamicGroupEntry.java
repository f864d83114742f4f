/*
 * Implements a config-screen group whose child entries the user can add and remove at runtime. It
 * draws a header row with a toggle arrow and optional restore and add buttons, and beneath it the
 * children stacked vertically, each with its own remove button. Rendering stores the header
 * position, width and button hover flags, and the mouse handlers reuse those values, so clicks
 * resolve against the layout of the most recent frame. expandAnim eases toward the expanded state
 * on each tickAnimation call and scales both the reported height and the revealed child area.
 * Keyboard, drag and release input go only to the focused child, while clicks and scrolls are
 * hit-tested by walking the children from top to bottom.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * Dynamic Group Control - with add/remove functionality.
 * <p>
 * Visual Design:
 * - Clean collapsible header with animated arrow (▶/▼)
 * - Vertical indent line for child entries when expanded
 * - Per-child remove button
 * - Add button on parent with customizable factory
 */
public class DynamicGroupEntry extends ConfigEntry {

    /**
     * Height of the header row; getHeight adds the children's heights to it, scaled by expandAnim.
     */
    private static final int HEADER_HEIGHT = 24;
    /**
     * Horizontal offset of children from the group's left edge; the indent guide line sits at x +
     * 6, inside this gap.
     */
    private static final int CHILD_INDENT = 12;
    /**
     * Fraction of the remaining distance to the target that tickAnimation covers per call:
     * expanding from 0 gives 0.18, then 0.3276, so clicks on children (which need more than 0.3)
     * work from the second tick on.
     */
    private static final float ANIM_SPEED = 0.18f;

    /**
     * List order is both draw order and hit-test order; each entry's getHeight stacks it directly
     * below the previous one.
     */
    private final List<ConfigEntry> children = new ArrayList<>();
    /**
     * Called by the add button; a null result adds nothing but still consumes the click.
     */
    private Supplier<ConfigEntry> entryFactory;
    private boolean expanded = true;
    public boolean isExpanded() { return this.expanded; }

    /**
     * A header click only flips expanded and lets tickAnimation ease the change, whereas this path
     * sets expandAnim at once.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Snap animation immediately — no delay when force-collapsed/expanded externally
        this.expandAnim = expanded ? 1.0f : 0.0f;
    }
    private boolean allowAdd = true;
    private Consumer<ConfigEntry> onEntryAdded;
    private Consumer<ConfigEntry> onEntryRemoved;

    /**
     * Share of the child area revealed, from 0 when collapsed to 1 when open; it drives height,
     * clip, arrow glyph and colors.
     */
    private float expandAnim = 1.0f;


    /**
     * Position and width from the last render call, reused by the mouse and scroll handlers;
     * before the first render they are zero.
     */
    private int cachedLeft, cachedTop, cachedWidth;
    /**
     * Hover flags are written during rendering and read by m_6375_, so a click acts on what was
     * hovered in the last frame.
     */
    private boolean headerHovered = false;
    private boolean addBtnHovered = false;
    private boolean restoreBtnHovered = false;

    /**
     * focusedChild is only set to an entry contained in children at that moment; lastFocused may
     * be any listener passed to m_7522_.
     */
    private ConfigEntry focusedChild;
    private GuiEventListener lastFocused;
    private PopupHost popupHost;
    /**
     * Last style given to setStyle, kept so that children added later receive the same style in
     * setupChild.
     */
    private ComponentStyle cachedStyle;

    // The restore button is drawn in the header
    @Override
    public boolean isRestoreButtonSelfDrawn() {
        return true;
    }

    /**
     * Identity-based set of children created by the add button, which get a NEW tag; identity
     * keeps an entry's equals override from making two distinct children share one flag.
     */
    private final Set<ConfigEntry> newEntries = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Font font;

    // Default colors, replaced by setStyle.
    private int headerTextColor = 0xFFE2E8F0;
    private int arrowColorExpanded = 0xFF6C8BFF;
    private int arrowColorCollapsed = 0xFF71717A;
    private int headerBgColor = 0x18FFFFFF;
    private int headerBgHoverColor = 0x28FFFFFF;
    private int indentLineColor = 0x406C8BFF;
    private int addBtnColor = 0xFF4ADE80;
    private int removeBtnColor = 0xFFF87171;

    /**
     * Starts expanded with expandAnim at 1, so a new group shows its children fully without
     * waiting for animation ticks.
     */
    public DynamicGroupEntry(Component name, Supplier<ConfigEntry> entryFactory) {
        super(name);
        this.entryFactory = entryFactory;
        this.font = Minecraft.m_91087_().f_91062_;
        this.height = HEADER_HEIGHT;
    }

    /**
     * Before recording the new listener, the previous one receives m_93692_(false) unless it is
     * the same object; focusedChild changes only for direct children, so any other listener leaves
     * it as it was.
     */
    public void m_7522_(@Nullable GuiEventListener child) {
        if (this.lastFocused != null && this.lastFocused != child) {
            this.lastFocused.m_93692_(false);
        }
        this.lastFocused = child;
        if (child instanceof ConfigEntry ce && children.contains(ce)) focusedChild = ce;
    }

    @Nullable
    public GuiEventListener m_7222_() { return lastFocused; }

    @Nullable
    public ConfigEntry getFocusedChild() {
        // Descends through nested group entries so the deepest focused entry is returned rather
        // than the group that contains it.
        if (focusedChild instanceof DynamicGroupEntry nested) return nested.getFocusedChild();
        if (focusedChild instanceof CollapsibleGroupEntry cg) return cg.getFocusedChild();
        return focusedChild;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // While collapsed, no children are exposed as listeners even though they remain in the
        // list.
        return expanded ? Collections.unmodifiableList(children) : Collections.emptyList();
    }

    // === Configuration ===

    public DynamicGroupEntry setEntryFactory(Supplier<ConfigEntry> factory) {
        this.entryFactory = factory; return this;
    }

    public DynamicGroupEntry setAllowAdd(boolean allow) {
        this.allowAdd = allow; return this;
    }

    public DynamicGroupEntry setOnEntryAdded(Consumer<ConfigEntry> callback) {
        this.onEntryAdded = callback; return this;
    }

    public DynamicGroupEntry setOnEntryRemoved(Consumer<ConfigEntry> callback) {
        this.onEntryRemoved = callback; return this;
    }

    /**
     * Adds the entry without a NEW tag and without calling onEntryAdded, unlike the add button;
     * null is ignored.
     */
    public DynamicGroupEntry addInitialChild(ConfigEntry child) {
        if (child != null) {
            setupChild(child);
            children.add(child);
        }
        return this;
    }

    public List<ConfigEntry> getChildren() { return Collections.unmodifiableList(children); }

    /**
     * Runs when a child is added and again for every child in setPopupHost, so a host set before
     * or after adding children reaches them; only PopupEntry and the two group types receive it.
     */
    private void setupChild(ConfigEntry child) {
        if (popupHost != null) {
            if (child instanceof PopupEntry popup) {
                popup.setPopupHost(popupHost);
            } else if (child instanceof CollapsibleGroupEntry cg) {
                cg.setPopupHost(popupHost);
            } else if (child instanceof DynamicGroupEntry dg) {
                dg.setPopupHost(popupHost);
            }
        }
        // Propagate cached style to dynamically added children
        if (cachedStyle != null) child.setStyle(cachedStyle);
    }

    // Passes the popup host on to all children.
    public void setPopupHost(PopupHost host) {
        this.popupHost = host;
        for (ConfigEntry child : children) {
            setupChild(child);
        }
    }

    // === Height ===

    @Override
    public int getHeight() {
        // Example: children of 24 and 40 pixels at expandAnim 0.5 give 24 + (int)(64 * 0.5) = 56.
        int childrenH = 0;
        for (ConfigEntry child : children) childrenH += child.getHeight();
        return HEADER_HEIGHT + (int) (childrenH * expandAnim);
    }

    /**
     * Unscaled sum of child heights, used to size the clip area and the hit-test area.
     */
    private int getChildAreaHeight() {
        int h = 0;
        for (ConfigEntry child : children) h += child.getHeight();
        return h;
    }

    // === Animation ===

    /**
     * Advances the expand animation of this group and of nested groups.
     */
    public void tickAnimation() {
        float target = expanded ? 1f : 0f;
        expandAnim += (target - expandAnim) * ANIM_SPEED;
        expandAnim = Mth.m_14036_(expandAnim, 0f, 1f);

        // Nested groups animate only through this call; tick forwards to children but advances no
        // expandAnim.
        for (ConfigEntry child : children) {
            if (child instanceof CollapsibleGroupEntry cg) {
                cg.tickAnimation();
            } else if (child instanceof DynamicGroupEntry dg) {
                dg.tickAnimation();
            }
        }
    }

    // === Lifecycle ===

    @Override
    public void tick() {
        for (ConfigEntry child : children) {
            child.tick();
        }
    }

    // === Render ===

    @Override
    public void m_6311_(GuiGraphics graphics, int index, int y, int x, int listWidth, int height,
                       int mouseX, int mouseY, boolean hovered, float tickDelta) {
        // Stored every frame so the mouse handlers use the same geometry as drawing; the header
        // hover test includes both edges.
        this.cachedLeft = x;
        this.cachedTop = y;
        this.cachedWidth = listWidth;
        this.headerHovered = mouseX >= x && mouseX <= x + listWidth && mouseY >= y && mouseY <= y + HEADER_HEIGHT;

        renderHeader(graphics, y, x, listWidth, mouseX, mouseY);
        // Child drawing is skipped when nearly collapsed or when there are no children; the header
        // is drawn in every case.
        if (expandAnim > 0.001f && !children.isEmpty()) {
            renderChildren(graphics, y, x, listWidth, mouseX, mouseY, tickDelta);
        }

        postRenderHoverCheck(graphics, mouseX, mouseY, x, y, listWidth, height);
    }

    private void renderHeader(GuiGraphics g, int y, int x, int width, int mouseX, int mouseY) {
        // 9 is the font line height
        int centerY = y + (HEADER_HEIGHT - 9) / 2;
        int bgColor = headerHovered ? headerBgHoverColor : headerBgColor;

        // Header background gradient
        SDFRenderUtils.fillRoundedGradient(g, x, y, width, HEADER_HEIGHT, 5,
                interpolateColor(bgColor, 0xFFFFFFFF, 0.05f),
                interpolateColor(bgColor, 0xFF000000, 0.08f));

        // Sheen on the top edge of the header
        SDFRenderUtils.fillRoundedSheen(g, x, y, width, HEADER_HEIGHT, 5, 0x08000000, 0.5f);

        // Accent bar on the left, fading in with the expansion
        int accentColor = interpolateColor(0x4071717A, arrowColorExpanded, expandAnim);
        // The accent bar runs from y + 4 to y + 20, leaving 4 pixels above and below.
        SDFRenderUtils.fillRoundedGradient(g, x + 2, y + 4, 3, HEADER_HEIGHT - 8, 1.5f,
                interpolateColor(accentColor, 0xFFFFFFFF, 0.25f), accentColor);

        // Animated arrow with smooth color transition
        int arrowColor = interpolateColor(arrowColorCollapsed, arrowColorExpanded, expandAnim);
        // The glyph switches at the halfway point of the animation while its color blends
        // continuously.
        String arrow = expandAnim > 0.5f ? "▼" : "▶";
        g.m_280056_(font, arrow, x + 9, centerY, arrowColor, false);

        // Label
        String name = checkLabelTruncation(font, labelName.getString(), width - 110);
        // The label was cut to width - 110 pixels, leaving room on the right for the add and
        // restore buttons.
        g.m_280056_(font, name, x + 22, centerY, headerTextColor, false);

        // Add button (right side, if allowed)
        if (allowAdd) {
            int btnSize = 14;
            // With x = 0 and width 300 the button spans 280 to 294, leaving a 6-pixel right
            // margin.
            int btnX = x + width - btnSize - 6;
            int btnY = y + (HEADER_HEIGHT - btnSize) / 2;

            addBtnHovered = mouseX >= btnX && mouseX <= btnX + btnSize && mouseY >= btnY && mouseY <= btnY + btnSize;

            // SDF anti-aliased background
            int btnBg = addBtnHovered ? 0x404ADE80 : 0x204ADE80;
            SDFRenderUtils.drawRoundedRect(g, btnX, btnY, btnSize, btnSize, 3, btnBg);

            // Centered logic for "+"
            int plusX = btnX + (btnSize - font.m_92895_("+")) / 2 + 1;
            int plusY = btnY + (btnSize - 9) / 2;
            g.m_280056_(font, "+", plusX, plusY, addBtnColor, false);
        }

        if (hasRestoreAction()) {
            int btnSize = 14;
            // Placed 4 pixels left of the add button when that is shown: with x = 0 and width 300
            // it starts at 262, otherwise it takes the add button's slot at 280.
            int btnX = allowAdd ? (x + width - btnSize - 6 - btnSize - 4) : (x + width - btnSize - 6);
            int btnY = y + (HEADER_HEIGHT - btnSize) / 2;

            // Hover is recomputed only while a restore action exists, so restoreBtnHovered
            // otherwise keeps its last value; m_6375_ checks hasRestoreAction before reading it.
            restoreBtnHovered = mouseX >= btnX && mouseX <= btnX + btnSize && mouseY >= btnY && mouseY <= btnY + btnSize;

            int startColor = restoreBtnHovered ? 0xFFF59E0B : 0xFFB45309;
            int endColor = restoreBtnHovered ? 0xFFD97706 : 0xFF92400E;

            // SDF 3D gradient button background
            SDFRenderUtils.fillRoundedGradient(g, btnX, btnY, btnSize, btnSize, 3.5f, startColor, endColor);

            // Highlight on hover
            if (restoreBtnHovered) {
                SDFRenderUtils.drawRoundedRect(g, btnX + 0.5f, btnY + 0.5f, btnSize - 1, btnSize - 1, 3.5f, 0xFFFFD27D);
            }

            // Centered icon
            int iconColor = restoreBtnHovered ? 0xFFFFFFFF : 0xFFFDE9C8;
            SDFRenderUtils.drawRestoreIcon(g, btnX + btnSize / 2f, btnY + btnSize / 2f, 11f, iconColor);
        }
    }
    private void renderChildren(GuiGraphics g, int y, int x, int width, int mouseX, int mouseY, float tickDelta) {
        int childStartY = y + HEADER_HEIGHT;
        int childX = x + CHILD_INDENT;
        // Children get at least 50 pixels of width: a 40-pixel-wide group still lays them out 50
        // wide.
        int childWidth = Math.max(50, width - CHILD_INDENT);

        // Animation clip: revealed height follows the expand animation
        int fullChildHeight = getChildAreaHeight();
        // Example: 64 pixels of children at expandAnim 0.5 reveal 32 pixels.
        int clipHeight = (int) (fullChildHeight * expandAnim);
        clipHeight = Mth.m_14045_(clipHeight, 0, fullChildHeight);
        // This return comes before the m_280588_ call below, so it leaves nothing open that
        // m_280618_ must close.
        if (clipHeight <= 0) return;

        int clipBottom = childStartY + clipHeight;

        // Vertical indent guide line along the revealed area
        SDFRenderUtils.fill(g, x + 6, childStartY + 2, x + 7, clipBottom - 2, indentLineColor);

        // Scissor to the revealed area so content does not cross its bounds
        g.m_280588_(childX, childStartY, childX + childWidth, clipBottom);

        int currentY = childStartY;
        for (int i = 0; i < children.size(); i++) {
            ConfigEntry child = children.get(i);
            int childH = child.getHeight();

            // Cull children completely outside clip bounds
            if (currentY + childH >= childStartY && currentY <= clipBottom) {
                boolean childHovered = mouseX >= childX && mouseX <= childX + childWidth && mouseY >= currentY && mouseY <= currentY + childH;
                // The child draws first so the NEW tag and the remove button land on top of it.
                child.m_6311_(g, i, currentY, childX, childWidth, childH, mouseX, mouseY, childHovered, tickDelta);

                // Highlight "NEW" tag
                if (newEntries.contains(child)) {
                    // The tag spans the text width plus 3 pixels on each side and sits 2 pixels in
                    // from the child's top-left corner.
                    int tagW = font.m_92895_("NEW") + 6;
                    int tagH = 9 + 2;
                    int tagX = childX + 2;
                    int tagY = currentY + 2;
                    SDFRenderUtils.drawRoundedRect(g, tagX, tagY, tagW, tagH, 2.5f, 0xCC4ADE80);
                    g.m_280056_(font, "NEW", tagX + 3, tagY + 1, 0xFFFFFFFF, false);
                }

                // Remove button - Vertically centered with the first row of content
                int removeSize = 12;
                // A 40-pixel child centers within its top 24 pixels: (24 - 12) / 2 = 6 pixels
                // down; a 20-pixel child gives (20 - 12) / 2 = 4.
                int removeX = childX + childWidth - removeSize - 4;
                // Align to the center of the first 24px row
                int removeY = currentY + (Math.min(childH, 24) - removeSize) / 2;
                // m_6375_ repeats this geometry; changing one without the other moves the
                // clickable area away from the drawn button.
                boolean removeHovered = mouseX >= removeX && mouseX <= removeX + removeSize && mouseY >= removeY && mouseY <= removeY + removeSize;

                int removeBg = removeHovered ? 0x50F87171 : 0x20F87171;
                SDFRenderUtils.drawRoundedRect(g, removeX, removeY, removeSize, removeSize, 2.5f, removeBg);
                // Nudged up by 1 pixel for better visual centering in the background square
                int minusX = removeX + (removeSize - font.m_92895_("-")) / 2 + 1;
                int minusY = removeY + (removeSize - 9) / 2 - 1;
                g.m_280056_(font, "-", minusX, minusY, removeBtnColor, false);
                // The separator is skipped for the final child so no line appears at the group's
                // bottom edge.
                boolean isLastVisible = (i == children.size() - 1);

                if (!isLastVisible) {
                    int sepY = currentY + childH - 1;
                    // Drawn only when the separator row lies inside the revealed range.
                    if (sepY >= childStartY && sepY < clipBottom) {
                        SDFRenderUtils.fill(g, childX, sepY, childX + childWidth, sepY + 1, 0x10FFFFFF);
                    }
                }
            }
            currentY += childH;
        }

        // Pairs with m_280588_ above; every path past that call reaches this line.
        g.m_280618_();
    }

    // === Interaction ===

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons are not passed on to children either.
        if (button != 0) return false;

        // Header hits resolve in the order restore, add, then toggle, so clicking a button does
        // not also toggle the group.
        if (mouseY >= cachedTop && mouseY <= cachedTop + HEADER_HEIGHT
                && mouseX >= cachedLeft && mouseX <= cachedLeft + cachedWidth) {

            // Restore button click
            if (hasRestoreAction() && restoreBtnHovered) {
                runRestoreAction();
                return true;
            }

            // Add button click
            if (allowAdd && addBtnHovered && entryFactory != null) {
                // A new child gets the popup host and style, a NEW tag, and opens the group before
                // onEntryAdded runs; expanded changes without snapping, so the reveal animates.
                ConfigEntry newChild = entryFactory.get();
                if (newChild != null) {
                    setupChild(newChild);
                    children.add(newChild);
                    newEntries.add(newChild);
                    expanded = true;
                    if (onEntryAdded != null) onEntryAdded.accept(newChild);
                }
                return true;
            }

            expanded = !expanded;
            // Collapsing calls m_93692_(false) on the focused child and drops the reference;
            // lastFocused is left as it was.
            if (!expanded && focusedChild != null) {
                focusedChild.m_93692_(false);
                focusedChild = null;
            }
            return true;
        }

        // Check children
        if (expanded && expandAnim > 0.3f) {
            int childStartY = cachedTop + HEADER_HEIGHT;
            int childX = cachedLeft + CHILD_INDENT;
            int childWidth = Math.max(50, cachedWidth - CHILD_INDENT);
            int fullChildHeight = getChildAreaHeight();
            int clipH = (int) (fullChildHeight * expandAnim);
            clipH = Math.max(0, Math.min(clipH, fullChildHeight));
            int visibleBottom = childStartY + clipH;

            int currentY = childStartY;
            int removeSize = 12;
            for (int i = 0; i < children.size(); i++) {
                ConfigEntry child = children.get(i);
                int childH = child.getHeight();
                // Children starting at or below the revealed bottom cannot be clicked.
                if (currentY >= visibleBottom) break;

                // Both row edges are inclusive, so a point on the border between two children goes
                // to the upper one.
                if (mouseY >= currentY && mouseY <= currentY + childH && mouseX >= childX && mouseX <= childX + childWidth) {
                    // Remove button - same bounds as rendering
                    int removeX = childX + childWidth - removeSize - 4;
                    int removeY = currentY + (Math.min(childH, 24) - removeSize) / 2;

                    if (mouseX >= removeX && mouseX <= removeX + removeSize && mouseY >= removeY && mouseY <= removeY + removeSize) {
                        ConfigEntry removed = child;
                        // Removal returns at once, so the loop does not continue with shifted
                        // indices; the NEW flag and focus reference are dropped before
                        // onEntryRemoved is called.
                        children.remove(i);
                        newEntries.remove(removed);
                        if (focusedChild == removed) focusedChild = null;
                        if (onEntryRemoved != null) onEntryRemoved.accept(removed);
                        return true;
                    }

                    // Forward to child and track focus
                    if (child.m_6375_(mouseX, mouseY, button)) {
                        m_7522_(child);
                        return true;
                    }
                }
                currentY += childH;
            }
        }

        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag, release, key and char input all share this guard: the group must be expanded and
        // the focused entry still in children.
        if (!expanded || focusedChild == null || !children.contains(focusedChild)) return false;
        return focusedChild.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!expanded || focusedChild == null || !children.contains(focusedChild)) return false;
        return focusedChild.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // Scroll is hit-tested like clicks, with the same 0.3 threshold and revealed height.
        if (!expanded || expandAnim <= 0.3f) return false;
        int childStartY = cachedTop + HEADER_HEIGHT;
        int childX = cachedLeft + CHILD_INDENT;
        int childWidth = Math.max(50, cachedWidth - CHILD_INDENT);
        int fullChildHeight = getChildAreaHeight();
        int clipH = (int) (fullChildHeight * expandAnim);
        clipH = Math.max(0, Math.min(clipH, fullChildHeight));
        int visibleBottom = childStartY + clipH;

        int currentY = childStartY;
        for (ConfigEntry child : children) {
            int childH = child.getHeight();
            if (currentY >= visibleBottom) break;
            if (mouseY >= currentY && mouseY <= currentY + childH && mouseX >= childX && mouseX <= childX + childWidth) {
                // The first row under the pointer decides the result, even when that child does
                // not handle the scroll.
                return child.m_6050_(mouseX, mouseY, amount);
            }
            currentY += childH;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!expanded || focusedChild == null || !children.contains(focusedChild)) return false;
        return focusedChild.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!expanded || focusedChild == null || !children.contains(focusedChild)) return false;
        return focusedChild.m_5534_(codePoint, modifiers);
    }

    @Override
    public void renderPendingTooltip(GuiGraphics graphics) {
        // The group's own tooltip is drawn first, then each child's in list order.
        super.renderPendingTooltip(graphics);
        for (ConfigEntry child : children) {
            child.renderPendingTooltip(graphics);
        }
    }

    // === Theming ===

    @Override
    public DynamicGroupEntry setStyle(ComponentStyle style) {
        this.headerTextColor = style.textColor;
        this.arrowColorExpanded = style.accentPrimary;
        this.arrowColorCollapsed = style.textMuted;
        this.headerBgColor = style.bgBase;
        this.headerBgHoverColor = style.bgHover;
        // The indent line also takes the accent color; the add and remove button colors keep their
        // defaults.
        this.indentLineColor = style.accentPrimary;
        this.cachedStyle = style;
        // Existing children are restyled now, and later additions get cachedStyle through
        // setupChild.
        for (ConfigEntry child : children) {
            child.setStyle(style);
        }
        return this;
    }

    // === Lifecycle ===

    @Override
    public void save() {
        for (ConfigEntry child : children) child.save();
        // Clears NEW tags at this level; a nested DynamicGroupEntry clears its own when the loop
        // above calls its save.
        newEntries.clear();
    }

    public void clearNewFlags() {
        newEntries.clear();
        for (ConfigEntry child : children) {
            // Recurses only into nested DynamicGroupEntry children, not into other group types.
            if (child instanceof DynamicGroupEntry dg) dg.clearNewFlags();
        }
    }

    @Override
    public void reset() {
        // Each child is reset; the child list and the NEW tags stay unchanged.
        for (ConfigEntry child : children) child.reset();
    }

    private static int interpolateColor(int from, int to, float t) {
        // t is limited to the range 0 to 1 before blending.
        t = Math.max(0f, Math.min(1f, t));
        // Masking after the shift drops the sign-extended bits, so colors with alpha above 0x7F
        // decode correctly.
        int aF = (from >> 24) & 0xFF, aT = (to >> 24) & 0xFF;
        int rF = (from >> 16) & 0xFF, rT = (to >> 16) & 0xFF;
        int gF = (from >> 8) & 0xFF, gT = (to >> 8) & 0xFF;
        int bF = from & 0xFF, bT = to & 0xFF;
        // Each channel truncates toward zero: alpha from 0x00 to 0xFF at t = 0.5 gives 127.
        int a = (int)(aF + (aT - aF) * t);
        int r = (int)(rF + (rT - rF) * t);
        int g = (int)(gF + (gT - gF) * t);
        int b = (int)(bF + (bT - bF) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
