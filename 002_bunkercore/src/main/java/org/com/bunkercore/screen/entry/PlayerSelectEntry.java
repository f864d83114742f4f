/*
 * Builds a settings entry that picks one online player and shows the pick as a face and name on a
 * single row. Clicking the row opens a popup listing the players m_91403_() reports, sorted by
 * name. The popup lays them out either as a scrolling grid or as a rotating ring, and typed
 * letters filter them by name. The render and click handlers share the fields for popup position,
 * scroll offset, rotation and filter, and they recompute the same geometry from them, so a slot is
 * hit where it was drawn. Picking a slot stores the profile, passes it to the setter, reports the
 * change through onChange and closes the popup; the popup host is told when the popup opens and
 * closes.
 */
package org.com.bunkercore.screen.entry;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * Opened by a left click on its row, then driven through the popup callbacks while the host
 * reports it visible.
 */
public class PlayerSelectEntry extends ConfigEntry implements PopupEntry {

    /**
     * Selects the layout used by calculatePopupPosition, the render path, the click path and the
     * scroll path.
     */
    public enum PopupStyle {
        RECTANGULAR, CIRCULAR
    }

    /**
     * getter supplies the initial and reset selection; setter receives every pick and every save.
     */
    private final Supplier<GameProfile> getter;
    private final Consumer<GameProfile> setter;
    /**
     * Called with true after a pick and after reset; never called with false here.
     */
    private Consumer<Boolean> onChange;
    private GameProfile selectedPlayer;

    private boolean popupVisible = false;
    /**
     * Snapshot taken on construction and on each popup open, sorted by name; filteredPlayers is
     * derived from it.
     */
    private final List<PlayerInfo> onlinePlayers = new ArrayList<>();
    /**
     * Either a full copy of onlinePlayers or a name match subset of it; every slot index and count
     * is taken from this list.
     */
    private List<PlayerInfo> filteredPlayers = new ArrayList<>();
    private PopupStyle popupStyle = PopupStyle.RECTANGULAR;

    private int columns = 5;
    private int slotSize = 36;
    private int slotSpacing = 6;
    private int visibleRows = 4;
    private int circleRadius = 85;
    private int circleSlotSize = 32;
    private int circleVisibleSlots = 10;
    private float circleRotationSpeed = 0.015f;

    /**
     * In the grid layout this counts whole rows scrolled; in the ring layout it is the index of
     * the first player placed on the ring.
     */
    private int scrollOffset = 0;
    /**
     * Always the string form of searchBuffer; each edit rebuilds it and refilters.
     */
    private String searchText = "";
    private final StringBuilder searchBuffer = new StringBuilder();

    private boolean isDragging = false;
    private boolean isDraggingScrollbar = false;
    /**
     * Cursor position relative to the popup's top left corner when a title bar drag starts, so the
     * popup does not jump under the cursor.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    private int popupX, popupY, popupWidth, popupHeight;
    private final int titleBarHeight = 22;

    /**
     * Row bounds from the last render, used for hit testing; before the first render all are zero,
     * so only the point (0,0) counts as over the row.
     */
    private int cachedX, cachedY, cachedWidth, cachedHeight;

    private PopupHost popupHost;
    private final Font font;

    /**
     * Eased toward 1 while the popup is open and toward 0 once it closes; the popup is drawn with
     * a height scaled by this value.
     */
    private float popupAnimProgress = 0;
    private float hoverAnimProgress = 0;
    private boolean isHovering = false;
    /**
     * Ring angle in radians; it advances on every ring render and wraps past 2π.
     */
    private double circleRotation = 0;

    private int popupBgColor = 0xEE1A1A22;
    private int popupBorderColor = 0xFF3F3F46;
    private int popupTitleColor = 0xFFE2E8F0;
    private int slotBgColor = 0x33FFFFFF;
    private int slotHoverColor = 0x66FFFFFF;
    private int slotSelectedColor = 0xFF6C8BFF;
    private int textColor = 0xFFE2E8F0;
    private int textMutedColor = 0xFF71717A;

    private static final int COLOR_ONLINE = 0xFF22C55E;
    private static final int COLOR_OFFLINE = 0xFF6B7280;

    public PlayerSelectEntry(Component labelName, Supplier<GameProfile> getter,
                             Consumer<GameProfile> setter) {
        super(labelName);
        this.getter = getter;
        this.setter = setter;
        // The selection is read once here, and again only in reset.
        this.selectedPlayer = getter.get();
        this.font = Minecraft.m_91087_().f_91062_;
        scanOnlinePlayers();
    }

    /**
     * Rebuilds the list from m_91403_() and leaves it empty when that yields null. It also resets
     * filteredPlayers to the full list, which drops any active search filter.
     */
    private void scanOnlinePlayers() {
        onlinePlayers.clear();
        if (Minecraft.m_91087_().m_91403_() != null) {
            for (PlayerInfo info : Minecraft.m_91087_().m_91403_().m_105142_()) {
                onlinePlayers.add(info);
            }
            // String.compareTo is case sensitive, so "Zed" sorts before "alice".
            onlinePlayers.sort((a, b) -> a.m_105312_().getName().compareTo(b.m_105312_().getName()));
        }
        filteredPlayers = new ArrayList<>(onlinePlayers);
    }

    /**
     * Not bounded; a negative speed turns the ring the other way because this value is added to
     * the angle each frame.
     */
    public PlayerSelectEntry setCircleRotationSpeed(float speed) {
        this.circleRotationSpeed = speed;
        return this;
    }

    /**
     * Case-insensitive substring match: the search "al" keeps "Alex" and "Sal". An empty search
     * restores a full mutable copy. Stream.toList returns an unmodifiable list, which is fine
     * because nothing here changes filteredPlayers in place.
     */
    private void filterPlayers(String search) {
        if (search.isEmpty()) {
            filteredPlayers = new ArrayList<>(onlinePlayers);
        } else {
            String searchLower = search.toLowerCase();
            filteredPlayers = onlinePlayers.stream()
                    .filter(p -> p.m_105312_().getName().toLowerCase().contains(searchLower))
                    .toList();
        }
    }

    public PlayerSelectEntry setOnChange(Consumer<Boolean> onChange) {
        this.onChange = onChange;
        return this;
    }

    /**
     * At least 2 rows; in the grid layout calculatePopupPosition replaces this value from the
     * popup height on each open.
     */
    public PlayerSelectEntry setMaxVisibleRows(int rows) {
        this.visibleRows = Math.max(2, rows);
        return this;
    }

    public PlayerSelectEntry setColumns(int columns) {
        // Bounded to 3..10, so setColumns(12) gives 10 and setColumns(1) gives 3.
        this.columns = Math.max(3, Math.min(10, columns));
        return this;
    }

    public PlayerSelectEntry setSlotSize(int size) {
        // Bounded to 28..48 pixels.
        this.slotSize = Math.max(28, Math.min(48, size));
        return this;
    }

    public PlayerSelectEntry setPopupStyle(PopupStyle style) {
        this.popupStyle = style;
        return this;
    }

    public PlayerSelectEntry setCircleRadius(int radius) {
        // Bounded to 40..150; at draw time the radius may shrink further to fit the grid area.
        this.circleRadius = Math.max(40, Math.min(150, radius));
        return this;
    }

    public PlayerSelectEntry setCircleSlotSize(int size) {
        this.circleSlotSize = Math.max(24, Math.min(40, size));
        return this;
    }

    public PlayerSelectEntry setCircleVisibleSlots(int slots) {
        // Bounded to 4..20 ring positions.
        this.circleVisibleSlots = Math.max(4, Math.min(20, slots));
        return this;
    }

    @Override
    public void setPopupHost(PopupHost host) {
        this.popupHost = host;
    }

    /**
     * Each open starts clean: fresh player list, empty search, first page, zero rotation and no
     * drag. isDragging is cleared before calculatePopupPosition because that method returns early
     * while a drag is marked, which would leave the popup where it was last dragged.
     */
    @Override
    public void showPopup() {
        if (!popupVisible) {
            scanOnlinePlayers();
            popupVisible = true;
            popupAnimProgress = 0;
            scrollOffset = 0;
            searchText = "";
            searchBuffer.setLength(0);
            isDragging = false;
            circleRotation = 0;
            calculatePopupPosition();
            if (popupHost != null) {
                popupHost.onPopupRequested(this);
            }
        }
    }

    @Override
    public void closePopup() {
        if (popupVisible) {
            popupVisible = false;
            isDragging = false;
            if (popupHost != null) {
                popupHost.onPopupClosed(this);
            }
        }
    }

    @Override
    public boolean isPopupVisible() {
        return popupVisible;
    }

    public GameProfile getSelectedPlayer() { return selectedPlayer; }
    /**
     * A null profile is ignored. Otherwise the pick is stored, passed to the setter, reported as a
     * change and the popup closes, so one slot click ends the selection.
     */
    public void setSelectedPlayer(GameProfile player) {
        if (player != null) {
            this.selectedPlayer = player;
            if (setter != null) setter.accept(player);
            if (onChange != null) onChange.accept(true);
            closePopup();
        }
    }

    @Override
    public boolean isMouseOverPopup(double mouseX, double mouseY) {
        if (!popupVisible) return false;
        return mouseX >= popupX && mouseX <= popupX + popupWidth &&
                mouseY >= popupY && mouseY <= popupY + popupHeight;
    }

    @Override
    public boolean isMouseOverButton(double mouseX, double mouseY) {
        return mouseX >= cachedX && mouseX <= cachedX + cachedWidth &&
                mouseY >= cachedY && mouseY <= cachedY + cachedHeight;
    }

    /**
     * Sizes the popup and centres it on screen. With a 1000x600 screen the grid layout gives width
     * min(420, 850) = 420 and height min(350, 450) = 350. visibleRows is then (350 - 22 - 45) /
     * (36 + 6) = 6, and the position is (290, 125). With the default ring settings the ring
     * content is 85*2 + 32*2 + 40 = 274, giving a 274x326 popup.
     */
    private void calculatePopupPosition() {
        // Keeps a popup that is being dragged where the user has moved it.
        if (isDragging) return;
        int screenW = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenH = Minecraft.m_91087_().m_91268_().m_85446_();
        if (popupStyle == PopupStyle.CIRCULAR) {
            int contentSize = circleRadius * 2 + circleSlotSize * 2 + 40;
            popupWidth = Math.min(contentSize, (int)(screenW * 0.8f));
            popupWidth = Math.max(260, popupWidth);
            popupHeight = Math.min(contentSize + titleBarHeight + 30, (int)(screenH * 0.75f));
            popupHeight = Math.max(220, popupHeight);
        } else {
            int contentWidth = columns * (slotSize + slotSpacing) + slotSpacing + 24;
            int contentHeight = visibleRows * (slotSize + slotSpacing) + slotSpacing + 50;
            popupWidth = Math.min(420, (int)(screenW * 0.85f));
            popupWidth = Math.max(240, popupWidth);
            popupHeight = Math.min(350, (int)(screenH * 0.75f));
            popupHeight = Math.max(200, popupHeight);
            // Rows that fit under the title bar and footer; the result replaces any value set
            // through setMaxVisibleRows.
            int maxVisibleRows = (popupHeight - titleBarHeight - 45) / (slotSize + slotSpacing);
            visibleRows = Math.max(2, maxVisibleRows);
        }
        popupX = (screenW - popupWidth) / 2;
        popupY = (screenH - popupHeight) / 2;
    }

    @Override
    public void m_6311_(GuiGraphics graphics, int index, int y, int x, int width, int height,
                        int mouseX, int mouseY, boolean hovered, float partialTicks) {
        this.cachedX = x;
        this.cachedY = y;
        this.cachedWidth = width;
        this.cachedHeight = height;
        this.isHovering = hovered;

        float targetHover = isHovering ? 1f : 0f;
        // Exponential ease: with partialTicks 1 the hover value moves 10% of the remaining
        // distance each frame, so from 0 it goes to 0.1 and then 0.19.
        hoverAnimProgress += (targetHover - hoverAnimProgress) * 0.1f * partialTicks;

        float targetPopup = popupVisible ? 1f : 0f;
        // Same ease at 15% per frame: from 0 the popup opens through 0.15, 0.2775 and so on. The
        // value is then bounded to 0..1.
        popupAnimProgress += (targetPopup - popupAnimProgress) * 0.15f * partialTicks;
        popupAnimProgress = Mth.m_14036_(popupAnimProgress, 0f, 1f);

        renderMainButton(graphics, x, y, width, height, mouseX, mouseY);

        // The hover check runs only while the popup is closed.
        if (!popupVisible) {
            postRenderHoverCheck(graphics, mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * Draws the label on the left, truncated to width - 120 pixels, and the selection's face and
     * name starting 110 pixels from the right edge. It also draws a toggle glyph 14 pixels from
     * the right edge. For a width of 300 the label gets 180 pixels, the face sits at x+190, the
     * name at x+214 and the glyph at x+286.
     */
    private void renderMainButton(GuiGraphics graphics, int x, int y, int width, int height,
                                  int mouseX, int mouseY) {
        int textY = y + (height - font.f_92710_) / 2;
        String displayLabel = checkLabelTruncation(font, labelName.getString(), width - 120);
        graphics.m_280056_(font, displayLabel, x + 8, textY, textColor, false);

        int faceX = x + width - 110;
        int faceSize = 18;
        int faceY = y + (height - faceSize) / 2;

        if (selectedPlayer != null) {
            net.minecraft.client.gui.components.PlayerFaceRenderer.m_280354_(
                    graphics, getPlayerSkin(selectedPlayer), faceX, faceY, faceSize
            );
        }

        // When nothing is selected, placeholder text is drawn in the muted colour.
        String nameText = selectedPlayer != null ? selectedPlayer.getName() : "未选择玩家";
        int nameColor = selectedPlayer != null ? textColor : textMutedColor;
        graphics.m_280056_(font, nameText, faceX + faceSize + 6, textY, nameColor, false);

        String arrow = popupVisible ? "✕" : "▼";
        graphics.m_280056_(font, arrow, x + width - 14, textY,
                popupVisible ? 0xFFFF4444 : 0xFF71717A, false);
    }

    @Override
    public void renderPopup(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws nothing once the popup is closed, whatever the animation value, and nothing for
        // the first near-zero frames.
        if (popupAnimProgress <= 0.01f || !popupVisible) return;

        // For example 350 * 0.15 gives 52 pixels, which passes the 10 pixel minimum below.
        int animHeight = (int)(popupHeight * popupAnimProgress);
        if (animHeight < 10) return;

        renderPopupContent(graphics, mouseX, mouseY, animHeight, partialTick);
    }

    /**
     * Draws the shadow, the panel, the title bar with its close glyph and search text, then the
     * chosen layout and a footer with the filtered count. gridTop works out to popupY + 34, which
     * is the same as titleBottom + 8 in the click handlers. gridBottom uses the animated height,
     * so it matches the click geometry only once the popup has fully opened.
     */
    private void renderPopupContent(GuiGraphics graphics, int mouseX, int mouseY, int animHeight, float partialTick) {
        SDFRenderUtils.fill(graphics, popupX - 4, popupY - 4,
                popupX + popupWidth + 4, popupY + animHeight + 4, 0x60000000);

        SDFRenderUtils.drawPanel(graphics, popupX, popupY, popupWidth, animHeight,
                8f, 0xEE20202B, 0xEE16161E, popupBorderColor, 0.45f);

        int titleHeight = titleBarHeight;
        int separatorY = popupY + 4 + titleHeight;

        SDFRenderUtils.fillRoundedGradient(graphics, popupX + 1, popupY + 4,
                popupWidth - 2, titleHeight, 7f,
                0x14FFFFFF, 0x02000000);

        SDFRenderUtils.fill(graphics, popupX + 8, separatorY,
                popupX + popupWidth - 8, separatorY + 1, 0x2EFFFFFF);

        graphics.m_280056_(font, "👤 选择在线玩家",
                popupX + 10, popupY + 4 + (titleHeight - font.f_92710_) / 2, popupTitleColor, false);

        // The close glyph's 18 pixel square; handlePopupClick recomputes the same square.
        int closeBtnX = popupX + popupWidth - 24;
        int closeBtnY = popupY + 4 + (titleHeight - 18) / 2;
        boolean closeHovered = mouseX >= closeBtnX && mouseX <= closeBtnX + 18 &&
                mouseY >= closeBtnY && mouseY <= closeBtnY + 18;
        if (closeHovered) {
            SDFRenderUtils.drawRoundedRect(graphics, closeBtnX - 1, closeBtnY - 1,
                    20, 20, 3f, 0x2EFF4444);
        }
        graphics.m_280056_(font, "✕", closeBtnX + 4, closeBtnY + (18 - font.f_92710_) / 2,
                closeHovered ? 0xFFFF4444 : 0xFF9A9AA3, false);

        // Search text right-aligned before the close glyph: for a width of 420 it is min(100, 105)
        // = 100 wide and starts at popupX + 284.
        int searchBoxWidth = Math.min(100, popupWidth / 4);
        int searchBoxX = popupX + popupWidth - searchBoxWidth - 36;

        String searchDisplay = searchText.isEmpty() ? "🔍 搜索..." : "🔍 " + searchText;
        int searchColor = searchText.isEmpty() ? 0xFF71717A : 0xFFFFFFFF;
        graphics.m_280056_(font, searchDisplay, searchBoxX,
                popupY + 4 + (titleHeight - font.f_92710_) / 2, searchColor, false);

        int contentTop = separatorY + 2;
        SDFRenderUtils.fill(graphics, popupX + 8, contentTop,
                popupX + popupWidth - 8, contentTop + 1, 0x44FFFFFF);

        int gridTop = contentTop + 6;
        int gridBottom = popupY + animHeight - 16;

        if (popupStyle == PopupStyle.CIRCULAR) {
            renderCircularContent(graphics, mouseX, mouseY, gridTop, gridBottom, partialTick);
        } else {
            renderRectangularContent(graphics, mouseX, mouseY, gridTop, gridBottom);
        }

        String countText = "在线: " + filteredPlayers.size() + " 人";
        graphics.m_280056_(font, countText, popupX + 10, popupY + animHeight - font.f_92710_ - 4, 0xFF71717A, false);
    }

    /**
     * Lays out only the rows for the current scrollOffset and centres the grid both ways. With 5
     * columns of 36 plus 6 spacing the grid is 5*42 - 6 = 204 wide, so in a 420 wide popup it
     * starts 108 pixels in.
     */
    private void renderRectangularContent(GuiGraphics graphics, int mouseX, int mouseY,
                                          int gridTop, int gridBottom) {
        int totalPlayers = filteredPlayers.size();

        // An empty list shows a centred message and returns before the slots and the scrollbar are
        // drawn.
        if (totalPlayers == 0) {
            String msg = "无匹配在线玩家";
            graphics.m_280137_(font, msg, popupX + popupWidth / 2,
                    (gridTop + gridBottom) / 2, 0xFF71717A);
            return;
        }

        int gridHeight = gridBottom - gridTop;
        int totalRows = (int) Math.ceil((double) totalPlayers / columns);
        int displayRows = Math.min(visibleRows, totalRows);
        int gridWidth = columns * (slotSize + slotSpacing) - slotSpacing;
        int startX = popupX + (popupWidth - gridWidth) / 2;
        // Vertical centring of the rows actually shown: a short list of 2 rows is centred in the
        // grid area rather than aligned to its top.
        int startY = gridTop + (gridHeight - displayRows * (slotSize + slotSpacing) + slotSpacing) / 2;

        // The bounds given to m_280588_ span the grid area, 4 pixels inside the popup sides; the
        // m_280618_ call after the loop closes that pair.
        graphics.m_280588_(popupX + 4, gridTop, popupX + popupWidth - 4, gridBottom);

        // Rows map to indices: with 23 players, 5 columns and 4 visible rows, offset 1 shows
        // indices 5 to 22.
        int startIdx = scrollOffset * columns;
        int endIdx = Math.min(startIdx + columns * visibleRows, totalPlayers);

        for (int i = startIdx; i < endIdx; i++) {
            int localIdx = i - startIdx;
            int col = localIdx % columns;
            int row = localIdx / columns;
            int slotX = startX + col * (slotSize + slotSpacing);
            int slotY = startY + row * (slotSize + slotSpacing);

            PlayerInfo player = filteredPlayers.get(i);
            renderPlayerSlot(graphics, player, slotX, slotY, slotSize, mouseX, mouseY);
        }

        graphics.m_280618_();

        if (getMaxScroll() > 0) {
            renderScrollbar(graphics, gridTop, gridBottom);
        }
    }

    /**
     * Places up to circleVisibleSlots players evenly around a centre that shows the current
     * selection's face.
     */
    private void renderCircularContent(GuiGraphics graphics, int mouseX, int mouseY,
                                       int gridTop, int gridBottom, float partialTick) {
        float centerX = popupX + popupWidth / 2f;
        float centerY = (gridTop + gridBottom) / 2f;
        // The radius shrinks so slots stay inside the grid area: a grid 200 high gives min(85, 100
        // - 32) = 68.
        float actualRadius = Math.min(circleRadius, (gridBottom - gridTop) / 2f - circleSlotSize);

        // With the default speed the angle grows by 0.015 * 0.05 = 0.00075 radians per unit of
        // partialTick. Rotation advances even when the list is empty.
        circleRotation += circleRotationSpeed * 0.05 * partialTick;
        if (circleRotation >= Math.PI * 2) circleRotation -= Math.PI * 2;

        int totalPlayers = filteredPlayers.size();
        if (totalPlayers == 0) return;

        int visibleCount = Math.min(circleVisibleSlots, totalPlayers);

        graphics.m_280588_(popupX + 4, gridTop, popupX + popupWidth - 4, gridBottom);

        SDFRenderUtils.drawCircle(graphics, centerX, centerY,
                actualRadius + circleSlotSize / 2f + 4f, 0x18FFFFFF);

        SDFRenderUtils.drawCircle(graphics, centerX, centerY, 14f, slotBgColor);
        if (selectedPlayer != null) {
            net.minecraft.client.gui.components.PlayerFaceRenderer.m_280354_(
                    graphics, getPlayerSkin(selectedPlayer),
                    (int)(centerX - 10), (int)(centerY - 10), 20
            );
        }

        for (int i = 0; i < visibleCount; i++) {
            // The ring window starts at scrollOffset and wraps with the modulo, so every index
            // stays below totalPlayers.
            int playerIndex = (scrollOffset + i) % totalPlayers;
            if (playerIndex >= totalPlayers) break;

            PlayerInfo player = filteredPlayers.get(playerIndex);

            // Ten visible slots are spaced 2π/10 apart, and the shared rotation is added to each
            // angle.
            double angle = (Math.PI * 2 * i) / visibleCount + circleRotation;
            float slotX = (float)(centerX + Math.cos(angle) * actualRadius) - circleSlotSize / 2f;
            float slotY = (float)(centerY + Math.sin(angle) * actualRadius) - circleSlotSize / 2f;

            renderCircularPlayerSlot(graphics, player, slotX, slotY, circleSlotSize, mouseX, mouseY);
        }

        graphics.m_280618_();

        // The hint appears only when some filtered players are not placed on the ring.
        if (totalPlayers > visibleCount) {
            String hint = "滑动滚轮以查看更多";
            graphics.m_280137_(font, hint, (int) centerX, gridBottom - font.f_92710_ - 2, 0xFF444444);
        }
    }

    /**
     * Draws one square grid slot. The background shows selected over hovered over plain, the face
     * is inset 2 pixels, and a dark bar at the bottom holds a small status dot and the name.
     * Selection is matched by profile id, not by object identity.
     */
    private void renderPlayerSlot(GuiGraphics graphics, PlayerInfo player,
                                  int x, int y, int size, int mouseX, int mouseY) {
        boolean isSelected = selectedPlayer != null &&
                player.m_105312_().getId().equals(selectedPlayer.getId());
        boolean isHovered = mouseX >= x && mouseX <= x + size &&
                mouseY >= y && mouseY <= y + size;
        int bgColor = isSelected ? slotSelectedColor : (isHovered ? slotHoverColor : slotBgColor);
        SDFRenderUtils.fill(graphics, x, y, x + size, y + size, bgColor);

        int faceMargin = 2;
        net.minecraft.client.gui.components.PlayerFaceRenderer.m_280354_(
                graphics, player.m_105337_(), x + faceMargin, y + faceMargin, size - faceMargin * 2
        );

        // At least 8 pixels: a 36 pixel slot gives (int) 7.92 = 7, which is raised to 8.
        int barHeight = Math.max(8, (int)(size * 0.22f));
        int barY = y + size - barHeight;
        SDFRenderUtils.fill(graphics, x, barY, x + size, y + size, 0xDD000000);

        int statusColor = player != null ? COLOR_ONLINE : COLOR_OFFLINE;
        SDFRenderUtils.drawCircle(graphics, x + 3, barY + barHeight / 2, 1, statusColor);

        String name = player.m_105312_().getName();
        int maxNameWidth = (size - 7);
        // The name is cut to size - 7 pixels as measured by the font at full scale.
        String displayName = font.m_92834_(name, maxNameWidth);
        int nameX = x + 6;
        int nameY = barY + (barHeight - 7) / 2;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(nameX, nameY, 0);
        graphics.m_280168_().m_85841_(0.7f, 0.7f, 1f);
        graphics.m_280056_(font, displayName, 0, 0, 0xFFFFFFFF, false);
        graphics.m_280168_().m_85849_();

        if (isSelected) {
            SDFRenderUtils.fill(graphics, x, y + size - 2, x + size, y + size, 0xFF6C8BFF);
        }

        // The full name is drawn above the slot only when hovered and only when it was cut.
        if (isHovered && font.m_92895_(name) > maxNameWidth) {
            graphics.m_280056_(font, name, x, y - font.f_92710_ - 2, 0xFFFFFFFF, true);
        }
    }

    /**
     * Round counterpart of renderPlayerSlot. Hit testing uses the slot's bounding square, and
     * selection adds an outer ring 2 pixels wider.
     */
    private void renderCircularPlayerSlot(GuiGraphics graphics, PlayerInfo player,
                                          float x, float y, int size, int mouseX, int mouseY) {
        boolean isSelected = selectedPlayer != null &&
                player.m_105312_().getId().equals(selectedPlayer.getId());
        boolean isHovered = mouseX >= x && mouseX <= x + size &&
                mouseY >= y && mouseY <= y + size;
        float centerX = x + size / 2f;
        float centerY = y + size / 2f;

        int bgColor = isSelected ? slotSelectedColor : (isHovered ? slotHoverColor : 0x22FFFFFF);
        SDFRenderUtils.drawCircle(graphics, centerX, centerY, size / 2f, bgColor);

        if (isSelected) {
            SDFRenderUtils.drawCircle(graphics, centerX, centerY, size / 2f + 2, 0x556C8BFF);
        }

        // A 32 pixel slot gives a 24 pixel face and an 8 pixel name bar.
        int faceSize = Math.round(size * 0.75f);
        int faceX = Math.round(centerX - faceSize / 2f);
        int faceY = Math.round(centerY - faceSize / 2f);

        net.minecraft.client.gui.components.PlayerFaceRenderer.m_280354_(
                graphics, player.m_105337_(), faceX, faceY, faceSize
        );

        int barHeight = (int)(size * 0.25f);
        int barY = Math.round(y + size - barHeight);
        SDFRenderUtils.fill(graphics, Math.round(x), barY,
                Math.round(x + size), Math.round(y + size), 0xDD000000);

        int statusColor = player != null ? COLOR_ONLINE : COLOR_OFFLINE;
        SDFRenderUtils.drawCircle(graphics, x + 4f, barY + barHeight / 2f, 1.5f, statusColor);

        String name = player.m_105312_().getName();
        int maxNameWidth = (size - 8);
        String displayName = font.m_92834_(name, maxNameWidth);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + 8, barY + (barHeight - 6) / 2f, 0);
        graphics.m_280168_().m_85841_(0.65f, 0.65f, 1f);
        graphics.m_280056_(font, displayName, 0, 0, 0xFFFFFFFF, false);
        graphics.m_280168_().m_85849_();

        // Unlike the grid slot, the ring slot shows the full name on every hover, centred above
        // the slot.
        if (isHovered) {
            String hoverName = player.m_105312_().getName();
            int nameWidth = font.m_92895_(hoverName);
            int nameX = Math.round(centerX - nameWidth / 2f);
            int nameY = Math.round(y - font.f_92710_ - 2f);
            graphics.m_280056_(font, hoverName, nameX, nameY, 0xFFFFFFFF, true);
        }
    }

    /**
     * Picks a texture in order: the default for a null profile, then the texture of the entry
     * m_91403_() reports for the profile id, then the m_240306_ result when the SKIN entry is
     * present, then the per-id default.
     */
    private ResourceLocation getPlayerSkin(GameProfile profile) {
        if (profile == null) return DefaultPlayerSkin.m_118626_();
        if (Minecraft.m_91087_().m_91403_() != null) {
            PlayerInfo info = Minecraft.m_91087_().m_91403_().m_104949_(profile.getId());
            if (info != null) return info.m_105337_();
        }
        return Minecraft.m_91087_().m_91109_().m_118815_(profile)
                .get(MinecraftProfileTexture.Type.SKIN) != null ?
                Minecraft.m_91087_().m_91109_().m_240306_(profile) :
                DefaultPlayerSkin.m_118627_(profile.getId());
    }

    /**
     * The track spans the grid area minus 2 pixels at each end. The thumb height is visibleRows /
     * totalRows of the track, with a 16 pixel minimum. The thumb's position follows scrollOffset /
     * maxScroll. With a 200 pixel track, 4 of 5 rows visible and offset 1, the thumb is 160 high
     * and sits 40 pixels down.
     */
    private void renderScrollbar(GuiGraphics graphics, int gridTop, int gridBottom) {
        float maxScroll = getMaxScroll();
        if (maxScroll <= 0) return;
        int scrollX = popupX + popupWidth - 8;
        int scrollY = gridTop + 2;
        int scrollHeight = gridBottom - gridTop - 4;
        SDFRenderUtils.fill(graphics, scrollX, scrollY, scrollX + 3, scrollY + scrollHeight, 0x44FFFFFF);
        float totalRows = (float) Math.ceil((double) filteredPlayers.size() / columns);
        float thumbRatio = visibleRows / totalRows;
        float thumbHeight = Math.max(16, scrollHeight * thumbRatio);
        float thumbY = scrollY + (scrollHeight - thumbHeight) * ((float) scrollOffset / maxScroll);
        SDFRenderUtils.fill(graphics, scrollX, (int) thumbY, scrollX + 3, (int)(thumbY + thumbHeight), 0xFF6C8BFF);
    }

    /**
     * Rows beyond the visible ones: 23 players in 5 columns make 5 rows, so 4 visible rows leave a
     * maximum offset of 1. The value is 0 when everything fits.
     */
    private float getMaxScroll() {
        int totalRows = (int) Math.ceil((double) filteredPlayers.size() / columns);
        if (totalRows <= visibleRows) return 0;
        return totalRows - visibleRows;
    }

    /**
     * Players not placed on the ring: 14 players with 10 slots gives 4.
     */
    private int getCircleMaxScroll() {
        int totalPlayers = filteredPlayers.size();
        if (totalPlayers <= circleVisibleSlots) return 0;
        return totalPlayers - circleVisibleSlots;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && isMouseOverButton(mouseX, mouseY)) {
            if (!popupVisible) {
                showPopup();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        int titleTop = popupY + 4;
        int titleBottom = titleTop + titleBarHeight;

        int closeBtnX = popupX + popupWidth - 24;
        int closeBtnY = popupY + 4 + (titleBarHeight - 18) / 2;
        // Checked before the title bar because the close glyph lies inside the title bar;
        // otherwise clicking it would start a drag.
        if (mouseX >= closeBtnX && mouseX <= closeBtnX + 18 &&
                mouseY >= closeBtnY && mouseY <= closeBtnY + 18) {
            closePopup();
            return true;
        }

        // Clicks on the search text also fall in this strip and start a drag.
        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4 &&
                mouseY >= titleTop && mouseY <= titleBottom) {
            isDragging = true;
            dragOffsetX = (int)(mouseX - popupX);
            dragOffsetY = (int)(mouseY - popupY);
            return true;
        }

        if (popupStyle != PopupStyle.CIRCULAR && getMaxScroll() > 0) {
            int scrollX = popupX + popupWidth - 8;
            int scrollY = titleBottom + 8;
            int scrollBottom = popupY + popupHeight - 16;
            // Jumps to the clicked position: with a maximum offset of 2, a click halfway down
            // gives 0.5 * 2 = 1. The cast to int truncates, so offset 2 is reached only at the
            // very bottom.
            if (mouseX >= scrollX - 2 && mouseX <= scrollX + 6 &&
                    mouseY >= scrollY && mouseY <= scrollBottom) {
                isDraggingScrollbar = true;
                float maxScroll = getMaxScroll();
                float scrollRatio = (float)(mouseY - scrollY) / (scrollBottom - scrollY);
                scrollOffset = (int)Mth.m_14036_(scrollRatio * maxScroll, 0, maxScroll);
                return true;
            }
        }

        if (popupStyle == PopupStyle.CIRCULAR) {
            return handleCircularClick(mouseX, mouseY, titleBottom);
        } else {
            return handleRectangularClick(mouseX, mouseY, titleBottom);
        }
    }

    /**
     * Repeats the slot geometry of renderRectangularContent, using the full popup height in place
     * of the animated one, so a click lands on the slot drawn there. Only indices on the current
     * page are tested.
     */
    private boolean handleRectangularClick(double mouseX, double mouseY, int titleBottom) {
        int totalPlayers = filteredPlayers.size();
        if (totalPlayers == 0) return false;

        int gridWidth = columns * (slotSize + slotSpacing) - slotSpacing;
        int startX = popupX + (popupWidth - gridWidth) / 2;
        int gridTop = titleBottom + 8;
        int gridBottom = popupY + popupHeight - 16;
        int displayRows = Math.min(visibleRows, (int) Math.ceil((double) totalPlayers / columns));
        // Same vertical centering as renderRectangularContent
        int startY = gridTop + (gridBottom - gridTop - displayRows * (slotSize + slotSpacing) + slotSpacing) / 2;

        int startIdx = scrollOffset * columns;
        int endIdx = Math.min(startIdx + columns * visibleRows, totalPlayers);

        for (int i = startIdx; i < endIdx; i++) {
            int localIdx = i - startIdx;
            int col = localIdx % columns;
            int row = localIdx / columns;
            int slotX = startX + col * (slotSize + slotSpacing);
            int slotY = startY + row * (slotSize + slotSpacing);

            if (mouseX >= slotX && mouseX <= slotX + slotSize &&
                    mouseY >= slotY && mouseY <= slotY + slotSize) {
                PlayerInfo player = filteredPlayers.get(i);
                setSelectedPlayer(player.m_105312_());
                return true;
            }
        }
        return false;
    }

    /**
     * Repeats the ring geometry with the current circleRotation, so the hit test matches the last
     * drawn angles.
     */
    private boolean handleCircularClick(double mouseX, double mouseY, int titleBottom) {
        int totalPlayers = filteredPlayers.size();
        if (totalPlayers == 0) return false;

        int gridTop = titleBottom + 8;
        int gridBottom = popupY + popupHeight - 16;
        float centerX = popupX + popupWidth / 2f;
        float centerY = (gridTop + gridBottom) / 2f;
        float actualRadius = Math.min(circleRadius, (gridBottom - gridTop) / 2f - circleSlotSize);

        int visibleCount = Math.min(circleVisibleSlots, totalPlayers);

        for (int i = 0; i < visibleCount; i++) {
            int playerIndex = (scrollOffset + i) % totalPlayers;
            if (playerIndex >= totalPlayers) break;

            double angle = (Math.PI * 2 * i) / visibleCount + circleRotation;
            float slotX = (float)(centerX + Math.cos(angle) * actualRadius) - circleSlotSize / 2f;
            float slotY = (float)(centerY + Math.sin(angle) * actualRadius) - circleSlotSize / 2f;

            if (mouseX >= slotX && mouseX <= slotX + circleSlotSize &&
                    mouseY >= slotY && mouseY <= slotY + circleSlotSize) {
                PlayerInfo player = filteredPlayers.get(playerIndex);
                setSelectedPlayer(player.m_105312_());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDraggingScrollbar && popupVisible) {
            float maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                int titleBottom = popupY + 4 + titleBarHeight;
                int scrollY = titleBottom + 8;
                int scrollBottom = popupY + popupHeight - 16;
                // Maps the cursor onto the same track used by the click handler, so dragging and
                // clicking give the same offset for a given height.
                float scrollRatio = (float)(mouseY - scrollY) / (scrollBottom - scrollY);
                scrollOffset = (int)Mth.m_14036_(scrollRatio * maxScroll, 0, maxScroll);
            }
            return true;
        }
        if (isDragging && popupVisible) {
            int newX = (int)(mouseX - dragOffsetX);
            int newY = (int)(mouseY - dragOffsetY);
            int screenW = Minecraft.m_91087_().m_91268_().m_85445_();
            int screenH = Minecraft.m_91087_().m_91268_().m_85446_();
            popupX = Math.max(0, Math.min(screenW - popupWidth, newX));
            popupY = Math.max(0, Math.min(screenH - popupHeight, newY));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        if (isDraggingScrollbar) {
            isDraggingScrollbar = false;
            return true;
        }
        if (isDragging) {
            isDragging = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (popupVisible && isMouseOverPopup(mouseX, mouseY)) {
            if (popupStyle == PopupStyle.CIRCULAR) {
                int maxScroll = getCircleMaxScroll();
                if (maxScroll > 0) {
                    scrollOffset = (int)Mth.m_14008_((double)scrollOffset - scrollY, 0, maxScroll);
                    return true;
                }
            } else {
                float maxScroll = getMaxScroll();
                if (maxScroll > 0) {
                    scrollOffset = (int)Mth.m_14008_((double)scrollOffset - scrollY, 0, maxScroll);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;
        // 256 = escape
        if (keyCode == 256) {
            closePopup();
            return true;
        }
        // 65..90 = A..Z; bit 0x0001 of modifiers = shift
        if (keyCode >= 65 && keyCode <= 90) {
            char c = (char)('a' + (keyCode - 65));
            // Modifier sets without bit 0x0001 add no letter, but the key is still consumed and
            // the list refiltered.
            if (modifiers == 0) {
                searchBuffer.append(c);
            } else if ((modifiers & 0x0001) != 0) {
                searchBuffer.append(Character.toUpperCase(c));
            }
            searchText = searchBuffer.toString();
            filterPlayers(searchText);
            scrollOffset = 0;
            return true;
        }
        // 259 = backspace
        if (keyCode == 259) {
            if (searchBuffer.length() > 0) {
                searchBuffer.deleteCharAt(searchBuffer.length() - 1);
                searchText = searchBuffer.toString();
                filterPlayers(searchText);
                scrollOffset = 0;
            }
            return true;
        }
        // Space key; it is appended here, like the letters.
        if (keyCode == 32) {
            searchBuffer.append(' ');
            searchText = searchBuffer.toString();
            filterPlayers(searchText);
            scrollOffset = 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean handleCharTyped(char codePoint, int modifiers) {
        if (!popupVisible) return false;
        // Letters and space are already appended by handleKeyPressed.
        if ((codePoint >= 'a' && codePoint <= 'z') || (codePoint >= 'A' && codePoint <= 'Z') || codePoint == ' ') return true;
        searchBuffer.append(codePoint);
        searchText = searchBuffer.toString();
        filterPlayers(searchText);
        scrollOffset = 0;
        return true;
    }

    @Override
    public PlayerSelectEntry setStyle(ComponentStyle style) {
        this.popupBgColor = style.bgBase;
        this.popupBorderColor = style.borderColor;
        this.popupTitleColor = style.textColor;
        this.slotSelectedColor = style.accentPrimary;
        this.textColor = style.textColor;
        this.textMutedColor = style.textMuted;
        return this;
    }

    @Override
    public void save() {
        if (setter != null && selectedPlayer != null) setter.accept(selectedPlayer);
    }

    @Override
    public void reset() {
        selectedPlayer = getter.get();
        closePopup();
        scrollOffset = 0;
        if (onChange != null) onChange.accept(true);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return Collections.emptyList();
    }
}
