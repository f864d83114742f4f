/*
 * Lets the user edit one ARGB color setting, shown as a list row with a swatch and hex text that
 * opens a floating picker popup on left click. The color lives twice: as currentColor and as the
 * hue, saturation, value and alpha floats. Every edit path converts one into the other through
 * updateHSVFromARGB or updateARGBFromHSV, so both stay in step. The row render caches its bounds,
 * and the click test and popup placement read them later, so a row must be drawn before it can
 * open. Edits reach onChange at once but reach the setter only through save, and reset reloads
 * from the getter.
 */
package org.com.bunkercore.screen.entry;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * Opening and closing notify the PopupHost given to setPopupHost, if one is set; the handlePopup
 * and handle methods are the popup's input entry points.
 */
public class ColorEntry extends ConfigEntry implements PopupEntry {
	private final Supplier<Integer> getter;
	private final Consumer<Integer> setter;
	private Consumer<Integer> onChange;

	/**
	 * Packed as 0xAARRGGBB; the swatches, save and onChange read this value rather than the float
	 * fields.
	 */
	private int currentColor;

	private boolean  popupVisible = false;
	/**
	 * Hue, saturation and value are each in 0..1 as java.awt.Color uses them; alpha is also 0..1
	 * and becomes the top byte.
	 */
	private float hue = 0f;
	private float saturation = 1f;
	private float value = 1f;
	private float alpha = 1f;

	private int popupX;
	private int popupY;
	/**
	 * Every inner region fits inside these bounds, relative to popupX: SV square 8..104, hue bar
	 * 112..124, alpha bar 130..142, preview 150..202; the last preset row ends at popupY + 168.
	 */
	private final int popupWidth = 210;
	private final int popupHeight = 204;
	private PopupHost popupHost;

	private static final int SV_SIZE = 96;
	private static final int BAR_W = 12;
	private static final int BAR_H = 96;

	private static final int COL_X = 112;

	private static final int PREV_W = 52;
	private static final int PREV_H = 24;

	private static final int PRESET_ROWS = 2;
	private static final int PRESET_COLS = 6;
	private static final int PRESET_W    = 26;
	private static final int PRESET_H    = 14;
	private static final int PRESET_GAP  = 4;

	/**
	 * These helpers read popupX and popupY on each call, so dragging the window moves every region
	 * for both drawing and hit tests.
	 */
	private int svX()           { return popupX + 8; }
	private int svY()           { return popupY + 20; }
	private int hueX()          { return popupX + COL_X; }
	private int alphaX()        { return popupX + COL_X + BAR_W + 6; }
	private int prevX()         { return alphaX() + BAR_W + 8; }
	private int prevY()         { return popupY + 20; }
	private int presetTitleY()  { return popupY + 20 + SV_SIZE + 8; }
	private int presetBoxY()    { return presetTitleY() + 12; }

	/**
	 * Set by handlePopupClick for the region pressed and cleared together in handleMouseReleased;
	 * handleMouseDragged checks the window flag first.
	 */
	private boolean draggingPicker = false;
	private boolean draggingHue = false;
	private boolean draggingAlpha = false;
	private boolean isWindowDragging = false;
	/**
	 * Cursor position inside the popup when the title bar was grabbed, so the window keeps that
	 * offset instead of jumping to the cursor.
	 */
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;

	/**
	 * Row bounds from the last m_6311_ call; they stay zero until the row has been drawn once.
	 */
	private int cachedX, cachedY, cachedWidth, cachedHeight;

	private EditBox  hexInputBox;
	/**
	 * Raised while code writes into hexInputBox so the responder installed in showPopup ignores
	 * that write instead of parsing it back.
	 */
	private boolean suppressHexResponder = false;

	/**
	 * Highlighting compares these by RGB only; clicking one copies it whole, alpha included.
	 */
	private static final int []PRESET_COLORS = {
			0xFFFF4444, 0xFFFFBB33, 0xFFFFBB00, 0xFF00C851,
			0xFF33B5E5, 0xFF2BBBAD, 0xFF4285F4, 0xFFAA66CC,
			0xFFFFFFFF, 0xFFCCCCCC, 0xFF888888, 0xFF000000,
	};

	private final Font font;

	public ColorEntry(Component labelName, Supplier<Integer> getter, Consumer<Integer> setter) {
		super(labelName);
		this.font  = Minecraft.m_91087_().f_91062_;
		this.getter = getter;
		this.setter = setter;
		// A null from the getter falls back to opaque white.
		this.currentColor = getter.get() != null ? getter.get() : 0xFFFFFFFF;
		updateHSVFromARGB(this.currentColor);
	}

	public ColorEntry setOnChange(Consumer<Integer> consumer){
		this.onChange = consumer;
		return this;
	}

	private void updateHSVFromARGB(int argb) {
		// Example: 0xFF33B5E5 splits into a=255, r=51, g=181, b=229, so alpha becomes 1.0 and the
		// three channels go to RGBtoHSB.
		int a = (argb >> 24) & 0xFF;
		int r = (argb >> 16) & 0xFF;
		int g = (argb >>  8) & 0xFF;
		int b =  argb        & 0xFF;

		this.alpha = a / 255f;

		float[] hsb = new float[3];
		Color.RGBtoHSB(r, g, b, hsb);
		this.hue        = hsb[0];
		this.saturation = hsb[1];
		this.value      = hsb[2];
	}

	private void updateARGBFromHSV() {
		// HSBtoRGB fills the top byte itself, so only the low 24 bits are kept and the alpha field
		// supplies the top byte; alpha 0.5 gives (int)127.5 = 127, byte 0x7F.
		int rgb = Color.HSBtoRGB(hue, saturation, value);
		int a   = ((int)(alpha * 255) & 0xFF);
		currentColor = (a << 24) | (rgb & 0x00FFFFFF);

		// The box text is rewritten only when m_93696_ returns false, with the suppress flag
		// raised around the write.
		if (hexInputBox != null && !hexInputBox.m_93696_()) {
			suppressHexResponder = true;
			hexInputBox.m_94144_(String.format("%08X", currentColor));
			suppressHexResponder = false;
		}

		// Fires on every picker, preset and drag step, not only on release; the setter is not
		// called here.
		if (onChange != null) {
			onChange.accept(currentColor);
		}
	}

	@Override
	public void m_6311_(GuiGraphics g, int index, int y, int x, int width, int height,
												int mouseX, int mouseY, boolean hover, float pt) {
		this.cachedX      = x;
		this.cachedY      = y;
		this.cachedWidth  = width;
		this.cachedHeight = height;

		int textY = y + (height - font.f_92710_) / 2;
		// Leaves 100 pixels on the right for the swatch.
		String displayName = checkLabelTruncation(font, labelName.getString(), width - 100);
		g.m_280056_(font, displayName, x + 8, textY, 0xFFE2E8F0, false);
		int previewW = 76;
		int previewH = 16;
		// Swatch is 76x16, right-aligned 8 pixels in and vertically centered; the larger fill
		// behind it forms a 1-pixel border.
		int previewX = x + width - previewW - 8;
		int previewY = y + (height - previewH) / 2;
		SDFRenderUtils.fill(g,
				previewX - 1, previewY - 1,
				previewX + previewW + 1, previewY + previewH + 1,
				0xFF3F3F46
		);

		drawCheckerboard(g, previewX, previewY, previewW, previewH);
		SDFRenderUtils.fill(g,
				previewX, previewY,
				previewX + previewW, previewY + previewH,
				currentColor
		);
		String hexText = String.format("#%08X", currentColor);
		int textW = font.m_92895_(hexText);
		int txtX = previewX + (previewW - textW) / 2;
		int txtY = previewY + (previewH - font.f_92710_) / 2;
		int a = (currentColor >> 24) & 0xFF;
		int r = (currentColor >> 16) & 0xFF;
		int gc = (currentColor >>  8) & 0xFF;
		int b =  currentColor        & 0xFF;
		// Brightness scaled by alpha picks the text color: opaque white gives 255 and dark text,
		// while opaque black or any fully transparent color gives 0 and white text.
		double lum = (0.299 * r + 0.587 * gc + 0.114 * b) * (a / 255.0);
		int textColor = lum > 128 ? 0xFF101010 : 0xFFFFFFFF;
		g.m_280056_(font, hexText, txtX, txtY, textColor, false);
		if (!popupVisible) {
			postRenderHoverCheck(g, mouseX, mouseY, x, y, width, height);
		}
	}

	/**
	 * Fills the dark base, then each 4-pixel tile whose column plus row index is even; Math.min
	 * trims tiles at an edge that isn't a multiple of 4, so a 76x16 area gets 19 by 4 whole tiles.
	 */
	private void drawCheckerboard(GuiGraphics g, int x, int y, int w, int h) {
		SDFRenderUtils.fill(g, x, y, x + w, y + h, 0xFF1C1C20);

		int tile = 4;
		for (int dx = 0; dx < w; dx += tile) {
			for (int dy = 0; dy < h; dy += tile) {
				if (((dx / tile + dy / tile) % 2) == 0) {
					SDFRenderUtils.fill(g,
							x + dx, y + dy,
							Math.min(x + dx + tile, x + w),
							Math.min(y + dy + tile, y + h),
							0xFF2D2D35
					);
				}
			}
		}
	}

	@Override
	public void renderPopup(GuiGraphics g, int mouseX, int mouseY, float pt) {
		if (!popupVisible) return;

		// 背景阴影与主体
		SDFRenderUtils.fill(g, popupX - 2, popupY - 2, popupX + popupWidth + 2, popupY + popupHeight + 2, 0x60000000);
		SDFRenderUtils.drawPanel(g, popupX, popupY, popupWidth, popupHeight, 8.0f, 0xEE20202B, 0xEE16161E, 0xFF3F3F46, 0.45f);

		// 标题栏
		int titleY = popupY + 4;
		SDFRenderUtils.fillRoundedGradient(g, popupX + 1, titleY, popupWidth - 2, 16, 7.0f, 0x14FFFFFF, 0x02000000);
		g.m_280056_(font, "🎨 " + labelName.getString(), popupX + 8, popupY + 6, 0xFFFFFFFF, false);

		// Close area is x popupX+192..206, y popupY+3..17; handlePopupClick repeats these numbers,
		// so change both together.
		int closeX = popupX + popupWidth - 18;
		boolean hoverClose = mouseX >= closeX && mouseX <= closeX + 14 && mouseY >= popupY + 3 && mouseY <= popupY + 17;
		if (hoverClose) {
			SDFRenderUtils.drawRoundedRect(g, closeX - 1, popupY + 3, 16, 14, 3.0f, 0x2EFF4444);
		}
		g.m_280056_(font, "✕", closeX, popupY + 5, hoverClose ? 0xFFFF4444 : 0xFF9A9AA3, false);

		// 1. 渲染饱和度/明度选择器、色相条与透明度条
		renderSVPicker(g, svX(), svY(), SV_SIZE);
		renderHueBar  (g, hueX(), svY(), BAR_W, BAR_H);
		renderAlphaBar(g, alphaX(), svY(), BAR_W, BAR_H);

		// 2. 渲染色彩预览区块
		int pvX = prevX();
		int pvY = prevY();
		int pvW = PREV_W;
		int pvH = PREV_H;
		SDFRenderUtils.drawRoundedRect(g, pvX - 1.5f, pvY - 1.5f, pvW + 3, pvH + 3, 4.0f, 0xFF3F3F46);
		drawCheckerboard(g, pvX, pvY, pvW, pvH);
		SDFRenderUtils.fill(g, pvX, pvY, pvX + pvW, pvY + pvH, currentColor);

		// 3. 渲染 8 位十六进制编辑框
		if (hexInputBox != null) {
			// Repositioned every frame from prevX and popupY so the box follows a dragged popup;
			// handlePopupClick reads these positions back for its hit test.
			hexInputBox.m_252865_(pvX);
			hexInputBox.m_253211_(popupY + 50);
			hexInputBox.m_93674_(pvW);
			hexInputBox.setHeight(16);
			boolean focused = hexInputBox.m_93696_();
			SDFRenderUtils.fillRoundedGradient(g, pvX, popupY + 50, pvW, 16, 4.0f, 0xFF33333A, 0xFF26262C);
			SDFRenderUtils.drawRoundedRect(g, pvX + 0.5f, popupY + 50.5f, pvW - 1, 15, 4.0f, focused ? 0xFF6C8BFF : 0xFF3F3F46);
			hexInputBox.m_88315_(g, mouseX, mouseY, pt);
		}

		// 4. 渲染预设色彩区块标题与色块
		g.m_280056_(font, "常用预设色", presetX0(), presetTitleY(), 0xFF71717A, false);

		int presetY = presetBoxY();
		// Presets start 17 pixels in and step 30 across (26 wide plus a 4 gap) and 18 down, so six
		// columns span x 17..193.
		int boxX = popupX + 17;
		int preW = PRESET_W;
		int preH = PRESET_H;

		for (int i = 0; i < PRESET_COLORS.length; i++) {
			// Here and in the click test the presets are laid out PRESET_COLS per row. 12 presets fill 2 rows.
			// Drawing and hit-testing must use the same layout.
			int rowIdx = i / PRESET_COLS;
			int colIdx = i % PRESET_COLS;
			int px = boxX + colIdx * (preW + PRESET_GAP);
			int py = presetY + rowIdx * (preH + PRESET_GAP);

			boolean hover = mouseX >= px && mouseX <= px + preW && mouseY >= py && mouseY <= py + preH;
			// Ignores alpha, so a preset stays highlighted when only the alpha bar moved.
			boolean selected = (PRESET_COLORS[i] & 0x00FFFFFF) == (currentColor & 0x00FFFFFF);

			// Shades each swatch toward a 15% darker tone; 0xFFFF4444 ends at red 216 and green
			// and blue 57.
			SDFRenderUtils.fillRoundedGradient(g, px, py, preW, preH, 3.5f, PRESET_COLORS[i], interpolateColor(PRESET_COLORS[i], 0xFF000000, 0.15f));
			// 选中或悬停边框
			int borderColor = selected ? 0xFF6C8BFF : (hover ? 0xCCFFFFFF : 0x33000000);
			SDFRenderUtils.drawRoundedRect(g, px + 0.5f, py + 0.5f, preW - 1, preH - 1, 3.5f, borderColor);
		}
	}

	private int presetX0() {
		return popupX + 8;
	}

	/**
	 * Draws EditBox text shifted 5 pixels right and centered vertically, and shrinks the reported
	 * inner width to match.
	 */
	private static class CenteredEditBox extends EditBox {
		private static final int TEXT_X_OFFSET = 5;
		private final int textYOffset;
		public CenteredEditBox(Font font, int x, int y, int width, int height, Component message) {
			super(font, x, y, width, height, message);
			// Takes glyphs as 8 pixels tall; a 16-high box gives an offset of 4.
			this.textYOffset = (height - 8) / 2;
			this.m_94182_(false);
		}

		@Override
		public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			graphics.m_280168_().m_85836_();
			graphics.m_280168_().m_252880_(TEXT_X_OFFSET, textYOffset, 0);
			super.m_87963_(graphics, mouseX, mouseY, partialTick);
			graphics.m_280168_().m_85849_();
		}

		@Override
		public int m_94210_() {
			// Returns f_93618_ less 10, i.e. 5 pixels off each side to match the shift.
			return this.f_93618_ - TEXT_X_OFFSET * 2;
		}
	}

	/**
	 * Blends each channel linearly with t held to 0..1; fractional results truncate toward zero.
	 */
	private static int interpolateColor(int c1, int c2, float ratio) {
		float t = Math.max(0, Math.min(1, ratio));
		int a1 = (c1 >> 24) & 0xFF;
		int r1 = (c1 >> 16) & 0xFF;
		int g1 = (c1 >>  8) & 0xFF;
		int b1 =  c1        & 0xFF;
		int a2 = (c2 >> 24) & 0xFF;
		int r2 = (c2 >> 16) & 0xFF;
		int g2 = (c2 >>  8) & 0xFF;
		int b2 =  c2        & 0xFF;
		int a = (int) (a1 + (a2 - a1) * t);
		int rr = (int) (r1 + (r2 - r1) * t);
		int gg = (int) (g1 + (g2 - g1) * t);
		int b = (int) (b1 + (b2 - b1) * t);
		return (a << 24) | (rr << 16) | (gg << 8) | b;
	}

	private void renderSVPicker(GuiGraphics g, int ox, int oy, int size) {
		// Lays the pure hue down first, then a white-to-clear gradient toward the east for
		// saturation and a clear-to-black gradient for value over it.
		SDFRenderUtils.fill(g,
				ox, oy,
				ox + size, oy + size,
				Color.HSBtoRGB(hue, 1f, 1f) | 0xFF000000
		);
		SDFRenderUtils.fillGradient(g, ox, oy, ox + size, oy + size, 0xFFFFFFFF, 0x00FFFFFF, Direction.EAST);
		SDFRenderUtils.fillGradient(g, ox, oy, ox + size, oy + size, 0x00000000, 0xFF000000);
		// Marker sits saturation across and 1 - value down, so saturation 1 and value 1 put it at
		// ox+96, oy.
		int sx = (int)(ox + saturation * size);
		int sy = (int)(oy + (1 - value) * size);

		SDFRenderUtils.fill(g, sx - 2, sy - 2, sx + 2,         sy + 2,         0xFFFFFFFF);
		SDFRenderUtils.fill(g, sx - 1,     sy - 1,     sx + 1, sy + 1, 0xFF000000);
	}

	private void renderHueBar(GuiGraphics g, int ox, int oy, int w, int h) {
		// One 1-pixel row per hue step i/h, so a 96-high bar runs from hue 0 at the top to 95/96
		// at the bottom.
		for (int i = 0; i < h; i++) {
			SDFRenderUtils.fill(g,
					ox, oy + i,
					ox + w, oy + i + 1,
					Color.HSBtoRGB((float)i / h, 1f, 1f) | 0xFF000000
			);
		}

		int sy = (int)(oy + hue * h);

		SDFRenderUtils.fill(g, ox - 2, sy - 1, ox + w + 2, sy + 1, 0xFFFFFFFF);
	}

	private void renderAlphaBar(GuiGraphics g, int ox, int oy, int w, int h) {
		drawCheckerboard(g, ox, oy, w, h);
		// Opaque current RGB fading to clear over the checkerboard; the marker puts alpha 1 at the
		// top, matching updateAlphaFromMouse.
		SDFRenderUtils.fillGradient(g, ox, oy, ox + w, oy + h,
				(currentColor & 0x00FFFFFF) | 0xFF000000, 0x00FFFFFF);

		int sy = (int)(oy + (1 - alpha) * h);

		SDFRenderUtils.fill(g, ox - 2, sy - 1, ox + w + 2, sy + 1, 0xFFFFFFFF);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Only a left click inside the cached row bounds opens the popup; such clicks are consumed
		// even when it is already open.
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
		// Regions are tested in a fixed order and the first hit wins; the title-bar drag strip
		// stops at popupWidth - 20, short of the close button.
		if (button != 0) return false;

		// 关闭按钮点击探测
		int closeX = popupX + popupWidth - 18;
		if (mouseX >= closeX && mouseX <= closeX + 14 && mouseY >= popupY + 3 && mouseY <= popupY + 17) {
			closePopup();
			return true;
		}

		// 标题栏拖拽接收探测
		if (mouseX >= popupX && mouseX <= popupX + popupWidth - 20 && mouseY >= popupY && mouseY <= popupY + 18) {
			isWindowDragging = true;
			dragOffsetX = (int) (mouseX - popupX);
			dragOffsetY = (int) (mouseY - popupY);
			return true;
		}

		// 1. SV选择区域点击探测
		if (mouseX >= svX() && mouseX <= svX() + SV_SIZE && mouseY >= svY() && mouseY <= svY() + SV_SIZE) {
			draggingPicker = true;
			updateSVFromMouse(mouseX, mouseY, svX(), svY(), SV_SIZE);
			return true;
		}

		// 2. 色相条区域点击探测
		if (mouseX >= hueX() && mouseX <= hueX() + BAR_W && mouseY >= svY() && mouseY <= svY() + BAR_H) {
			draggingHue = true;
			updateHueFromMouse(mouseY, svY(), BAR_H);
			return true;
		}

		// 3. 透明度条区域点击探测
		if (mouseX >= alphaX() && mouseX <= alphaX() + BAR_W && mouseY >= svY() && mouseY <= svY() + BAR_H) {
			draggingAlpha = true;
			updateAlphaFromMouse(mouseY, svY(), BAR_H);
			return true;
		}

		// 4. 考察预设色彩块
		int presetY = presetBoxY();
		int boxX = popupX + 17;
		int preW = PRESET_W;
		int preH = PRESET_H;
		for (int i = 0; i < PRESET_COLORS.length; i++) {
			int px = boxX + (i % PRESET_COLS) * (preW + PRESET_GAP);
			int py = presetY + (i / PRESET_COLS) * (preH + PRESET_GAP);
			if (mouseX >= px && mouseX <= px + preW && mouseY >= py && mouseY <= py + preH) {
				// Rebuilding ARGB from the new HSV is what refreshes the hex box and fires
				// onChange.
				currentColor = PRESET_COLORS[i];
				updateHSVFromARGB(currentColor);
				updateARGBFromHSV();
				return true;
			}
		}

		// A click on the box is passed to it; a click that hit nothing above passes false to
		// m_93692_ and returns false.
		if (hexInputBox != null && mouseX >= hexInputBox.m_252754_() && mouseX <= hexInputBox.m_252754_() + hexInputBox.m_5711_() && mouseY >= hexInputBox.m_252907_() && mouseY <= hexInputBox.m_252907_() + hexInputBox.m_93694_()) {
			hexInputBox.m_93692_(true);
			return hexInputBox.m_6375_(mouseX, mouseY, button);
		} else if (hexInputBox != null) {
			hexInputBox.m_93692_(false);
		}

		return false;
	}

	private void updateSVFromMouse(double mx, double my, int ox, int oy, int size) {
		// A press 48 right and 24 down from the square's corner gives saturation 0.5 and value
		// 0.75.
		saturation = Mth.m_14036_((float)(mx - ox) / size, 0f, 1f);
		value      = 1f - Mth.m_14036_((float)(my - oy) / size, 0f, 1f);
		updateARGBFromHSV();
	}

	private void updateHueFromMouse(double my, int oy, int h) {
		// 48 pixels down a 96-high bar gives hue 0.5.
		hue = Mth.m_14036_((float)(my - oy) / h, 0f, 1f);
		updateARGBFromHSV();
	}

	private void updateAlphaFromMouse(double my, int oy, int h) {
		// Inverted so the top is opaque: 24 pixels down gives alpha 0.75.
		alpha = 1f - Mth.m_14036_((float)(my - oy) / h, 0f, 1f);
		updateARGBFromHSV();
	}

	@Override
	public boolean handleMouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
		// The new corner keeps the grab offset and is bounded by 0 and the screen size less the
		// popup size, e.g. at most 790 across on a 1000-wide screen.
		if (isWindowDragging) {
			int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
			int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();

			int newPopupX = (int)(mouseX - dragOffsetX);
			int newPopupY = (int)(mouseY - dragOffsetY);

			popupX = Mth.m_14045_(newPopupX, 0, screenWidth - popupWidth);
			popupY = Mth.m_14045_(newPopupY, 0, screenHeight - popupHeight);
			return true;
		}

		if (draggingPicker) {
			updateSVFromMouse(mouseX, mouseY, svX(), svY(), SV_SIZE);
			return true;
		}
		if (draggingHue) {
			updateHueFromMouse(mouseY, svY(), BAR_H);
			return true;
		}
		if (draggingAlpha) {
			updateAlphaFromMouse(mouseY, svY(), BAR_H);
			return true;
		}
		return false;
	}

	@Override
	public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
		// Ends every drag on release of any button and always returns false.
		draggingPicker = false;
		draggingHue    = false;
		draggingAlpha  = false;
		isWindowDragging = false;
		return false;
	}

	@Override
	public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
		if (!popupVisible) return false;

		// While m_93696_ is true every key, 256 included, goes to the box, so the close branch
		// below runs only otherwise.
		if (hexInputBox != null && hexInputBox.m_93696_()) {
			return hexInputBox.m_7933_(keyCode, scanCode, modifiers);
		}

		if (keyCode == 256) { // ESC
			closePopup();
			return true;
		}
		return false;
	}

	@Override
	public boolean handleCharTyped(char character, int modifiers) {
		if (popupVisible && hexInputBox != null && hexInputBox.m_93696_()) {
			return hexInputBox.m_5534_(character, modifiers);
		}
		return false;
	}

	@Override
	public void tick() {
		if (popupVisible && hexInputBox != null) {
			hexInputBox.m_94120_();
		}
	}

	@Override
	public void showPopup() {
		// Each opening places the popup from the cached row bounds, then builds a new box seeded
		// with the color as eight hex digits.
		if (!popupVisible) {
			popupVisible = true;
			calculatePopupPosition();
			hexInputBox = new CenteredEditBox(font, 0, 0, 64, 16, Component.m_237119_());
			hexInputBox.m_94199_(8);
			hexInputBox.m_94144_(String.format("%08X", currentColor));
			// Text is parsed as hex into a long and cast, keeping the low 32 bits, so "80FF0000"
			// gives alpha 0x80; text that isn't hex, such as an empty box, throws and leaves the
			// color unchanged. The floats are set directly, not via updateARGBFromHSV, so the box
			// being edited is not rewritten.
			hexInputBox.m_94151_(text -> {
				if (suppressHexResponder) return;
				try {
					currentColor = (int) Long.parseLong(text, 16);
					updateHSVFromARGB(currentColor);
					if(onChange != null){
						onChange.accept(currentColor);
					}
				} catch (NumberFormatException ignored) {}
			});
			if (popupHost != null) {
				popupHost.onPopupRequested(this);
			}
		}
	}

	@Override
	public void closePopup() {
		// Only hides the popup and notifies the host; the box object stays in the field and in
		// m_6702_ until the next showPopup replaces it.
		if (popupVisible) {
			popupVisible = false;
			if (popupHost != null) {
				popupHost.onPopupClosed(this);
			}
		}
	}

	private void calculatePopupPosition() {
		int screenWidth  = Minecraft.m_91087_().m_91268_().m_85445_();
		int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();

		// Opens 20 right of the row and 2 below it, held to a 10-pixel margin: on a 400-wide
		// screen x is at most 180. If it would pass the bottom margin it flips to end 2 above the
		// row, and y is never below 10 afterwards.
		this.popupX = cachedX + 20;
		this.popupY = cachedY + cachedHeight + 2;

		if (this.popupX + popupWidth > screenWidth - 10) {
			this.popupX = screenWidth - popupWidth - 10;
		}
		if (this.popupX < 10) {
			this.popupX = 10;
		}

		if (this.popupY + popupHeight > screenHeight - 10) {
			this.popupY = cachedY - popupHeight - 2;
		}
		if (this.popupY < 10) {
			this.popupY = 10;
		}
	}

	@Override
	public boolean isPopupVisible() { return popupVisible; }

	@Override
	public boolean isMouseOverPopup(double mouseX, double mouseY) {
		return popupVisible && mouseX >= popupX && mouseX <= popupX + popupWidth
				&& mouseY >= popupY && mouseY <= popupY + popupHeight;
	}

	@Override
	public boolean isMouseOverButton(double mouseX, double mouseY) {
		return mouseX >= cachedX && mouseX <= cachedX + cachedWidth
				&& mouseY >= cachedY && mouseY <= cachedY + cachedHeight;
	}

	@Override
	public void setPopupHost(PopupHost host) { this.popupHost = host; }

	@Override public boolean handleMouseScrolled(double mx, double my, double dir) { return false; }

	@Override
	public void save() {
		// The only place the edited color reaches the setter.
		if (setter != null) {
			setter.accept(currentColor);
		}
	}

	@Override
	public void reset() {
		// Reverts to the stored value and closes without calling onChange.
		this.currentColor = getter.get() != null ? getter.get() : 0xFFFFFFFF;
		updateHSVFromARGB(currentColor);
		closePopup();
	}

	@Override
	public List<? extends GuiEventListener> m_6702_() {
		// Exposes the box as the only child once it exists.
		return hexInputBox != null ? Collections.singletonList(hexInputBox) : Collections.emptyList();
	}
}
