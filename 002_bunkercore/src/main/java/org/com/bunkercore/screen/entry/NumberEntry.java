/*
 * Provides one configuration-screen row that edits either a single number or a min/max pair
 * through a slider, optional text boxes, mouse drag, scroll wheel and keyboard. Values are read
 * from the getters when the row is built or reset, then forced into [minValue, maxValue] and onto
 * the stepSize grid by clampAndSnap. In range mode, enforceRangeOrder keeps min no greater than
 * max. Every edit reaches onChange right away, but the setters are only called from save.
 * Rendering eases displayValMin/displayValMax toward the committed values and caches the slider
 * geometry, and the mouse handlers hit-test against the geometry from the latest render.
 */
package org.com.bunkercore.screen.entry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

public class NumberEntry extends ConfigEntry {

    // ── Enums ──────────────────────────────────────────────────────────────

    public enum NumberType {
        /**
         * Decides the arithmetic path: INT and LONG clamp and snap with BigInteger over longs,
         * FLOAT and DOUBLE with doubles; it also picks the cast in castToType and the text format
         * in formatValue.
         */
        INT, DOUBLE, FLOAT, LONG
    }

    public enum Mode {
        /**
         * SINGLE edits valMin through singleGetter/singleSetter and shows one box; RANGE edits
         * valMin and valMax through the four min/max accessors and shows two boxes separated by a
         * dash.
         */
        SINGLE, RANGE
    }

    /**
     * NONE means no drag is in progress; drag events only change values while this is MIN or MAX.
     */
    private enum ActiveThumb {NONE, MIN, MAX}

    // ── Config ─────────────────────────────────────────────────────────────

    private final Mode mode;
    private final NumberType numberType;

    // ── Single mode ────────────────────────────────────────────────────────

    private Supplier<Number> singleGetter;
    /**
     * The getter is read at construction and in reset; the setter is called only from save.
     */
    private Consumer<Number> singleSetter;

    // ── Range mode ─────────────────────────────────────────────────────────

    private Supplier<Number> minGetter;
    /**
     * Range-mode accessors; like the single pair, the getters feed construction and reset and the
     * setters are used only by save.
     */
    private Consumer<Number> minSetter;
    private Supplier<Number> maxGetter;
    private Consumer<Number> maxSetter;

    // ── Shared bounds ──────────────────────────────────────────────────────

    private Number minValue;
    /**
     * When maxValue is not above minValue, normalize returns 0 for every value, so the thumbs sit
     * at the left edge.
     */
    private Number maxValue;
    /**
     * A null or non-positive step disables snapping in clampAndSnap; when it is null, scrollValue
     * instead moves by a twentieth of the span.
     */
    private Number stepSize;
    /**
     * Receives a fresh array on each edit: one element in SINGLE mode, {min, max} in RANGE mode.
     */
    private Consumer<Number[]> onChange;

    // ── State ──────────────────────────────────────────────────────────────

    private Number valMin;
    /**
     * Committed values, kept clamped and snapped; in SINGLE mode valMax is copied from valMin only
     * at construction and reset.
     */
    private Number valMax;

    /**
     * Normalized 0..1 thumb positions used only for drawing; click and scroll hit tests use
     * normalize(valMin/valMax) directly, so they ignore the easing.
     */
    private float displayValMin;
    private float displayValMax;

    // ── Input box ──────────────────────────────────────────────────────────

    private boolean showInputBox = true;
    /**
     * When false, the boxes are still created but are not drawn, ticked or returned as children,
     * and the values are drawn as plain text.
     */
    private EditBox minInputBox;
    /**
     * Stays null in SINGLE mode, so code touching it checks the mode or null first.
     */
    private EditBox maxInputBox;

    // ── Drag state ─────────────────────────────────────────────────────────

    private ActiveThumb activeThumb = ActiveThumb.NONE;

    // ── Cached slider geometry (set during render) ─────────────────────────

    private int cachedSliderX;
    /**
     * Written on every render and read by isMouseOverTrack, updateValueFromMouse and the
     * nearest-thumb choice, so input reflects the last drawn layout.
     */
    private int cachedSliderY;
    private int cachedSliderWidth;
    private int cachedSliderHeight;

    // ── Colors ─────────────────────────────────────────────────────────────

    private int textColor       = 0xFFE2E8F0;
    private int trackColor      = 0xFF2C2C2E;
    private int trackActiveColor = 0xFF6C8BFF;
    private int thumbColor      = 0xFFFFFFFF;
    private int valueColor      = 0xFF6C8BFF;

    /**
     * Taken from the game client at construction; it is used both to measure layout widths and to
     * draw text.
     */
    private final Font font;

    // ── Constructors ───────────────────────────────────────────────────────

    public NumberEntry(Component name,
                       Supplier<Number> getter,
                       Consumer<Number> setter,
                       NumberType numberType,
                       Number minValue,
                       Number maxValue,
                       Number stepSize) {
        super(name);
        this.mode = Mode.SINGLE;
        this.singleGetter = getter;
        this.singleSetter = setter;
        this.numberType = numberType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = stepSize;
        this.font = Minecraft.m_91087_().f_91062_;

        // A stored value outside the bounds or off the step grid is corrected here, before the
        // first render and before the boxes show it.
        this.valMin = clampAndSnap(getter.get());
        // Mirrors the single value so code that reads valMax sees a consistent value.
        this.valMax = this.valMin;
        // Starting the displayed position at the target means the first frame does not animate in
        // from the left edge.
        this.displayValMin = normalize(valMin);
        this.displayValMax = displayValMin;

        // Must run after valMin and font are set, because it formats the current value into the
        // boxes.
        initInputBoxes();
    }

    public NumberEntry(Component name,
                       Supplier<Number> minGetter,
                       Consumer<Number> minSetter,
                       Supplier<Number> maxGetter,
                       Consumer<Number> maxSetter,
                       NumberType numberType,
                       Number minValue,
                       Number maxValue,
                       Number stepSize) {
        super(name);
        this.mode = Mode.RANGE;
        this.minGetter = minGetter;
        this.minSetter = minSetter;
        this.maxGetter = maxGetter;
        this.maxSetter = maxSetter;
        this.numberType = numberType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = stepSize;
        this.font = Minecraft.m_91087_().f_91062_;

        this.valMin = clampAndSnap(minGetter.get());
        this.valMax = clampAndSnap(maxGetter.get());
        // Min wins: stored min 8 and max 3 become 8 and 8 before any display value is derived.
        enforceRangeOrder(true);

        this.displayValMin = normalize(valMin);
        this.displayValMax = normalize(valMax);

        initInputBoxes();
    }

    /**
     * Boxes are created at 0,0; their width and position are reassigned on every render, so the
     * sizes here only matter until the first frame.
     */
    private void initInputBoxes() {
        int boxW = 44;
        int boxH = 16;

        minInputBox = new CenteredEditBox(font, 0, 0, boxW, boxH, Component.m_237113_("Min"));
        minInputBox.m_94199_(64);
        minInputBox.m_94144_(formatValue(valMin));
        // Every text change in this box goes to onBoxInput as the min end; in RANGE mode the
        // second box passes false.
        minInputBox.m_94151_(text -> onBoxInput(text, true));

        if (mode == Mode.RANGE) {
            maxInputBox = new CenteredEditBox(font, 0, 0, boxW, boxH, Component.m_237113_("Max"));
            maxInputBox.m_94199_(64);
            maxInputBox.m_94144_(formatValue(valMax));
            maxInputBox.m_94151_(text -> onBoxInput(text, false));
        }
    }

    /**
     * Shifts the box contents by a fixed offset while drawing, so text sits inside the custom
     * rounded background that drawInputBox paints.
     */
    private static class CenteredEditBox extends EditBox {
        private static final int TEXT_X_OFFSET = 5;
        private final int textYOffset;

        public CenteredEditBox(Font font, int x, int y, int width, int height, Component message) {
            super(font, x, y, width, height, message);
            // Vertical offset that centers an 8-pixel text line: a 16-pixel box gives (16 - 8) / 2
            // = 4.
            this.textYOffset = (height - 8) / 2;
            this.m_94182_(false);
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Push, translate and pop confine the offset to this box's own drawing.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(TEXT_X_OFFSET, textYOffset, 0);
            super.m_87963_(graphics, mouseX, mouseY, partialTick);
            graphics.m_280168_().m_85849_();
        }

        @Override
        public int m_94210_() {
            // Reports a width 10 pixels narrower than the box, matching the 5-pixel inset applied
            // on each side.
            return this.f_93618_ - TEXT_X_OFFSET * 2;
        }
    }

    // ── Configuration ──────────────────────────────────────────────────────

    public NumberEntry setShowInputBox(boolean show) {
        // Affects only drawing, ticking, children and input routing; both boxes still exist and
        // still hold text.
        this.showInputBox = show;
        return this;
    }

    public NumberEntry setOnChange(Consumer<Number[]> onChange) {
        this.onChange = onChange;
        return this;
    }

    /**
     * Sets the label, track, active-track and thumb colors and returns this for chaining;
     * valueColor keeps its previous value.
     */
    public NumberEntry setColors(int textColor, int trackColor, int trackActiveColor, int thumbColor) {
        this.textColor = textColor;
        this.trackColor = trackColor;
        this.trackActiveColor = trackActiveColor;
        this.thumbColor = thumbColor;
        return this;
    }

    /**
     * These overrides only narrow the return type so chained calls keep a NumberEntry.
     */
    @Override
    public NumberEntry setDescription(Component description) {
        super.setDescription(description);
        return this;
    }

    @Override
    public NumberEntry setDescription(String description) {
        super.setDescription(description);
        return this;
    }

    @Override
    public NumberEntry setHoverTitle(Component title) {
        super.setHoverTitle(title);
        return this;
    }

    @Override
    public NumberEntry setHoverTitle(String title) {
        super.setHoverTitle(title);
        return this;
    }

    @Override
    public NumberEntry setHoverRemark(Component remark) {
        super.setHoverRemark(remark);
        return this;
    }

    @Override
    public NumberEntry setHoverRemark(String remark) {
        super.setHoverRemark(remark);
        return this;
    }

    @Override
    public NumberEntry setStyle(ComponentStyle style) {
        // The style's primary accent is used both for the active track and for the plain value
        // text.
        this.textColor = style.textColor;
        this.trackColor = style.bgBase;
        this.trackActiveColor = style.accentPrimary;
        this.thumbColor = style.thumbColor;
        this.valueColor = style.accentPrimary;
        return this;
    }

    // ── Value mapping ──────────────────────────────────────────────────────

    private float normalize(Number value) {
        // Maps a value onto 0..1 within the bounds, clamping values outside them: with bounds
        // 0..200, 50 gives 0.25 and 250 gives 1.
        double min = minValue.doubleValue();
        double max = maxValue.doubleValue();
        if (max <= min) return 0f;
        double t = (value.doubleValue() - min) / (max - min);
        return (float) Mth.m_14008_(t, 0.0, 1.0);
    }

    private Number denormalize(float t) {
        // Linear interpolation back from 0..1: t = 0.25 with bounds 0..200 gives 50.0, which
        // castToType then rounds or narrows.
        double value = (1.0 - t) * minValue.doubleValue() + t * maxValue.doubleValue();
        return castToType(value);
    }

    private Number castToType(double value) {
        return switch (numberType) {
            case INT -> {
                // Rounds to long first, then saturates to the int range so the cast cannot wrap;
                // 3e9 becomes Integer.MAX_VALUE.
                long rounded = Math.round(value);
                long clamped = Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, rounded));
                yield (int) clamped;
            }
            // Math.round on a double already saturates at the long limits.
            case LONG -> Math.round(value);
            case FLOAT -> (float) value;
            case DOUBLE -> value;
        };
    }

    /**
     * Clamps into the bounds, snaps to the nearest multiple of the step counted from minValue,
     * then re-clamps so rounding up cannot pass maxValue.
     */
    private Number clampAndSnap(Number value) {
        if (integral()) {
            // BigInteger keeps the subtract and add steps from overflowing when the bounds span
            // most of the long range.
            BigInteger min = BigInteger.valueOf(minValue.longValue());
            BigInteger max = BigInteger.valueOf(maxValue.longValue());
            // longValue drops any fraction of the input before clamping.
            BigInteger snapped = BigInteger.valueOf(value.longValue()).max(min).min(max);
            if (stepSize != null && stepSize.longValue() > 0L) {
                BigInteger step = BigInteger.valueOf(stepSize.longValue());
                // Adds half a step, then divides with truncation, which rounds to the nearest grid
                // point with halves going up: min 0, step 10, value 45 gives (45 + 5) / 10 * 10 =
                // 50. With max 95, the value 95 rounds to 100 and min(max) brings it back to 95.
                snapped = snapped.subtract(min).add(step.shiftRight(1)).divide(step).multiply(step).add(min).min(max);
            }
            return numberType == NumberType.INT ? snapped.intValue() : snapped.longValue();
        }
        double raw = value.doubleValue();
        double min = minValue.doubleValue();
        double max = maxValue.doubleValue();
        double clamped = Mth.m_14008_(raw, min, max);
        if (stepSize != null && stepSize.doubleValue() > 0) {
            double step = stepSize.doubleValue();
            // Math.round on the step count snaps to the nearest grid point: min 0, step 0.25 and
            // 0.6 gives round(2.4) = 2, so 0.5.
            double snapped = Math.round((clamped - min) / step) * step + min;
            clamped = snapped;
        }
        // The final clamp catches rounding past the bound: max 1.0, step 0.4 and value 1.0 gives
        // round(2.5) = 3, so 1.2, then 1.0.
        return castToType(Mth.m_14008_(clamped, min, max));
    }

    private boolean integral() {
        return numberType == NumberType.INT || numberType == NumberType.LONG;
    }

    /**
     * Collapses a crossed pair instead of swapping it; minChanged picks which end is moved to meet
     * the other.
     */
    private void enforceRangeOrder(boolean minChanged) {
        if (mode == Mode.SINGLE) return;
        // Integral types compare as longs, because large longs can lose precision as doubles.
        boolean invalid = integral()
                ? valMin.longValue() > valMax.longValue()
                : valMin.doubleValue() > valMax.doubleValue();
        if (!invalid) return;
        if (minChanged) {
            valMax = valMin;
        } else {
            valMin = valMax;
        }
    }

    /**
     * Integral types print as whole numbers; FLOAT uses Float.toString, so 0.1f prints as "0.1"
     * rather than its longer double expansion.
     */
    private String formatValue(Number value) {
        return switch (numberType) {
            case INT, LONG -> String.valueOf(value.longValue());
            case FLOAT -> Float.toString(value.floatValue());
            case DOUBLE -> Double.toString(value.doubleValue());
        };
    }

    /**
     * Called after every slider, scroll, box and reset change; save does not call it.
     */
    private void notifyChange() {
        if (onChange == null) return;
        if (mode == Mode.SINGLE) {
            onChange.accept(new Number[]{valMin});
        } else {
            onChange.accept(new Number[]{valMin, valMax});
        }
    }

    // ── Tick ───────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        // Forwards the per-tick update to each existing box, and only while the boxes are shown.
        if (showInputBox) {
            if (minInputBox != null) minInputBox.m_94120_();
            if (maxInputBox != null) maxInputBox.m_94120_();
        }
    }

    /**
     * Skips a box that reports focus, the same check drawInputBox uses for its accent border, so a
     * drag or scroll never overwrites text the user is typing.
     */
    private void updateInputBoxTexts() {
        if (minInputBox != null && !minInputBox.m_93696_()) {
            minInputBox.m_94144_(formatValue(valMin));
        }
        if (maxInputBox != null && !maxInputBox.m_93696_()) {
            maxInputBox.m_94144_(formatValue(valMax));
        }
    }

    /**
     * Runs on each text change; text that does not parse, or that parses to NaN or infinity,
     * leaves the values untouched.
     */
    private void onBoxInput(String text, boolean isMin) {
        try {
            Number parsed;
            if (integral()) {
                // Long.valueOf rejects fractions and empty text with NumberFormatException, so
                // "3.5" or "" in an integer box is ignored.
                parsed = Long.valueOf(text);
            } else {
                double d = Double.parseDouble(text);
                if (!Double.isFinite(d)) return;
                parsed = d;
            }
            // The box text itself is not rewritten, so while focused it can show a number that was
            // clamped or snapped differently.
            Number clamped = clampAndSnap(parsed);
            // Typed text may be a partial number, so the typed end yields to the other end
            // instead of moving it.
            if (isMin) {
                valMin = clamped;
                enforceRangeOrder(false);
            } else {
                valMax = clamped;
                enforceRangeOrder(true);
            }
            // A change is reported on every keystroke that forms a valid number, not only when
            // editing finishes.
            notifyChange();
        } catch (NumberFormatException ignored) {
        }
    }

    // ── Render ──────────────────────────────────────────────────────────────

    @Override
    public void m_6311_(GuiGraphics graphics, int index, int top, int contentX, int width, int height,
                        int mouseX, int mouseY, boolean hovered, float partialTick) {
        // Smooth animation
        float speed = 0.2f * partialTick;
        // Each frame moves the shown position by 0.2 × partialTick of the remaining gap, capped at
        // half: a partialTick of 0.5 gives a factor of 0.1.
        float factor = Mth.m_14036_(speed, 0f, 0.5f);

        float targetMin = normalize(valMin);
        displayValMin += (targetMin - displayValMin) * factor;
        displayValMin = Mth.m_14036_(displayValMin, 0f, 1f);

        // In SINGLE mode displayValMax stays at its initial value, and only displayValMin is
        // drawn.
        if (mode == Mode.RANGE) {
            float targetMax = normalize(valMax);
            displayValMax += (targetMax - displayValMax) * factor;
            displayValMax = Mth.m_14036_(displayValMax, 0f, 1f);
        }

        // Layout constants
        int px = 8;
        int labelSliderGap = 6;
        int inputBoxWidth = 0;
        int rowPadding = 0;

        // Compute input box width so the slider gets meaningful space
        int totalInputWidth = 0;
        if (showInputBox) {
            int boxCount = (mode == Mode.SINGLE) ? 1 : 2;
            // Sizes each box to the wider of the two formatted bounds plus 12 pixels of padding,
            // so every allowed value fits.
            int minInputW = Math.max(font.m_92895_(formatValue(minValue)), font.m_92895_(formatValue(maxValue))) + 12;
            // Caps each box at its share of the row width minus 112 pixels, with a 32-pixel floor.
            // For example, a 300-pixel row in RANGE mode allows (300 - 112) / 2 = 94, so a
            // 42-pixel request stays 42.
            inputBoxWidth = Math.max(32, Math.min(minInputW, (width - 112) / boxCount));
            minInputBox.m_93674_(inputBoxWidth);
            if (maxInputBox != null) {
                maxInputBox.m_93674_(inputBoxWidth);
            }
            if (mode == Mode.SINGLE) {
                totalInputWidth = minInputBox.m_5711_();
            } else {
                int dashWidth = font.m_92895_("-");
                // The range layout reserves the dash plus a gap on each side of it between the two
                // boxes.
                totalInputWidth = minInputBox.m_5711_() + dashWidth + labelSliderGap * 2 + maxInputBox.m_5711_();
            }
        } else {
            String valueText = (mode == Mode.SINGLE) ? formatValue(valMin)
                    : formatValue(valMin) + " - " + formatValue(valMax);
            totalInputWidth = font.m_92895_(valueText);
        }

        int minSliderWidth = 50;
        // The label gets whatever is left after padding, inputs, a 50-pixel minimum slider and the
        // gaps, but never less than 30 pixels.
        int availableForLabel = Math.max(30, width - px * 2 - totalInputWidth - labelSliderGap - minSliderWidth - labelSliderGap * 2);
        String fullLabel = this.labelName.getString();
        String displayedLabel = checkLabelTruncation(font, fullLabel, availableForLabel);

        // Centers text vertically using the font's line height.
        int midY = top + (height - font.f_92809_) / 2;
        int labelStartX = contentX + px;

        // Draw label
        graphics.m_280056_(font, displayedLabel, labelStartX, midY, textColor, false);

        // Layout runs from the right edge leftward: max box, dash, min box (or the value text),
        // then the slider ends two gaps before them.
        int currentRightX = contentX + width - px;

        if (showInputBox) {
            int boxTop = top + (height - minInputBox.m_93694_()) / 2;

            // Draw MAX input (range mode, right-most)
            if (mode == Mode.RANGE) {
                currentRightX -= maxInputBox.m_5711_();
                // Positions the box before drawInputBox so the background it paints uses this
                // frame's coordinates.
                maxInputBox.m_264152_(currentRightX, boxTop);
                drawInputBox(graphics, maxInputBox, mouseX, mouseY);
                maxInputBox.m_88315_(graphics, mouseX, mouseY, partialTick);
                // Steps left past the dash width and one gap, draws the dash there, then leaves
                // another gap before the min box.
                currentRightX -= font.m_92895_("-") + labelSliderGap;
                graphics.m_280056_(font, "-", currentRightX, midY, 0xFF71717A, false);
                currentRightX -= labelSliderGap;
            }

            // Draw MIN input (single mode: rightmost | range mode: left of max)
            currentRightX -= minInputBox.m_5711_();
            minInputBox.m_264152_(currentRightX, boxTop);
            drawInputBox(graphics, minInputBox, mouseX, mouseY);
            minInputBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        } else {
            // Value label when no input boxes
            String valueText = (mode == Mode.SINGLE) ? formatValue(valMin)
                    : formatValue(valMin) + " - " + formatValue(valMax);
            int textW = font.m_92895_(valueText);
            currentRightX -= textW;
            graphics.m_280056_(font, valueText, currentRightX, midY, valueColor, false);
        }

        // Calculate slider bounds (anchored between label and value, not expanding beyond)
        int sliderRight = currentRightX - labelSliderGap * 2;
        int sliderMaxWidth = sliderRight - (labelStartX + font.m_92895_(displayedLabel) + 10);
        int sliderPreferredWidth = Math.min(sliderMaxWidth, sliderRight - contentX - px);
        int sliderWidth = Math.max(minSliderWidth, sliderPreferredWidth);
        int sliderLeft = Math.max(labelStartX + font.m_92895_(displayedLabel) + 10,
                sliderRight - sliderWidth);
        sliderLeft = Math.max(sliderLeft, contentX + px);
        if (sliderLeft + sliderWidth > sliderRight) sliderWidth = sliderRight - sliderLeft;
        // The 50-pixel floor beats the right boundary. For example, with the label ending at 100
        // and sliderRight at 140, the width drops to 30 on the line above and is raised back to
        // 50, so the track spans 110 to 160.
        sliderWidth = Math.max(minSliderWidth, sliderWidth);

        int trackHeight = 6;
        int trackY = top + (height - trackHeight) / 2;

        // Handlers read this cached geometry, so it must match what was just drawn.
        cachedSliderX = sliderLeft;
        cachedSliderY = trackY;
        cachedSliderWidth = sliderWidth;
        cachedSliderHeight = trackHeight;

        // Inactive track background
        SDFRenderUtils.fillRoundedGradient(graphics, sliderLeft, trackY, sliderWidth, trackHeight, trackHeight / 2f,
                0xFF33333A, 0xFF26262C);

        // Active track fill
        if (mode == Mode.SINGLE) {
            // The fill follows the eased position: a 100-pixel track at 0.37 fills 37 pixels.
            // Fills of 2 pixels or less are skipped.
            int fillW = (int) (sliderWidth * displayValMin);
            if (fillW > 2) {
                drawActiveTrack(graphics, sliderLeft, trackY, fillW, trackHeight);
            }
        } else {
            // In RANGE mode the fill spans only between the two eased thumb positions.
            int fillStart = sliderLeft + (int) (sliderWidth * displayValMin);
            int fillEnd = sliderLeft + (int) (sliderWidth * displayValMax);
            int fillW = Math.max(0, fillEnd - fillStart);
            if (fillW > 2) {
                drawActiveTrack(graphics, fillStart, trackY, fillW, trackHeight);
            }
        }

        // Thumbs
        int thumbCenterY = trackY + trackHeight / 2;

        if (mode == Mode.SINGLE) {
            int thumbX = (int) (sliderLeft + displayValMin * sliderWidth);
            // The grabbed thumb is drawn larger and with a glow.
            drawThumb(graphics, thumbX, thumbCenterY, activeThumb == ActiveThumb.MIN);
        } else {
            int minThumbX = (int) (sliderLeft + displayValMin * sliderWidth);
            int maxThumbX = (int) (sliderLeft + displayValMax * sliderWidth);
            drawThumb(graphics, minThumbX, thumbCenterY, activeThumb == ActiveThumb.MIN);
            drawThumb(graphics, maxThumbX, thumbCenterY, activeThumb == ActiveThumb.MAX);
        }

        postRenderHoverCheck(graphics, mouseX, mouseY, contentX, top, width, height);
    }

    // ── Draw helpers ─────────────────────────────────────────────────────────

    private void drawActiveTrack(GuiGraphics graphics, int x, int y, int w, int h) {
        // Active track gradient
        SDFRenderUtils.fillRoundedGradient(graphics, x, y, w, h, h / 2f, 0xFF8FB0FF, 0xFF4F6EF7);
        // Glossy sheen
        SDFRenderUtils.fillRoundedSheen(graphics, x, y, w, h, h / 2f, 0x10FFFFFF, 0.5f);
    }

    private void drawInputBox(GuiGraphics graphics, EditBox box, int mouseX, int mouseY) {
        int boxX = box.m_252754_();
        int boxY = box.m_252907_();
        int boxW = box.m_5711_();
        int boxH = box.m_93694_();
        boolean focused = box.m_93696_();
        // Hover bounds are inclusive on all four edges.
        boolean mouseInside = mouseX >= boxX && mouseX <= boxX + boxW
                && mouseY >= boxY && mouseY <= boxY + boxH;

        // Glossy background
        SDFRenderUtils.fillRoundedGradient(graphics, boxX, boxY, boxW, boxH, 4f, 0xFF33333A, 0xFF26262C);
        SDFRenderUtils.fillRoundedSheen(graphics, boxX, boxY, boxW, boxH, 4f, 0x08000000, 0.5f);

        // Border: accent when focused, lighter on hover, dark otherwise
        int innerW = boxW - 1;
        int innerH = boxH - 1;
        int borderColor = focused ? 0xFF6C8BFF
                : mouseInside ? 0x668FB0FF
                : 0xFF3F3F46;
        SDFRenderUtils.drawRoundedRect(graphics, boxX + 0.5f, boxY + 0.5f, innerW, innerH, 4f, borderColor);
    }

    private void drawThumb(GuiGraphics graphics, int x, int y, boolean active) {
        // A grabbed thumb grows from radius 5 to 7, and its glow extends 3 pixels further.
        float radius = active ? 7f : 5f;

        // Glow for active thumb
        if (active) {
            SDFRenderUtils.drawCircle(graphics, x, y, radius + 3f, 0x336C8BFF);
        }

        // Thumb body: gradient from a slightly lighter to a slightly darker thumb color
        // Drawn as a square with corner radius = width/2 to approximate a circle
        int gradStart = interpolateColor(thumbColor, 0xFFFFFFFF, 0.1f);
        int gradEnd = interpolateColor(thumbColor, 0xFF000000, 0.08f);
        SDFRenderUtils.fillRoundedGradient(graphics, x - radius, y - radius, radius * 2f, radius * 2f, radius, gradStart, gradEnd);

        // Subtle shadow ring
        SDFRenderUtils.drawRoundedRect(graphics, x - radius + 0.5f, y - radius + 0.5f, radius * 2f - 1f, radius * 2f - 1f, radius, 0x40000000);
    }

    private int interpolateColor(int a, int b, float progress) {
        // Blends each ARGB channel linearly after clamping progress to 0..1; int truncation rounds
        // each channel toward zero.
        float t = Math.max(0f, Math.min(1f, progress));
        int aA = (a >> 24) & 255, aR = (a >> 16) & 255, aG = (a >> 8) & 255, aB = a & 255;
        int bA = (b >> 24) & 255, bR = (b >> 16) & 255, bG = (b >> 8) & 255, bB = b & 255;
        int alpha = (int) (aA + (bA - aA) * t);
        int red = (int) (aR + (bR - aR) * t);
        int green = (int) (aG + (bG - aG) * t);
        int blue = (int) (aB + (bB - aB) * t);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    // ── Input handling ───────────────────────────────────────────────────────

    private boolean isMouseOverTrack(double mouseX, double mouseY) {
        // Accepts presses up to 6 pixels outside the drawn track so the thin bar is easier to hit.
        int clickPadding = 6;
        return mouseX >= cachedSliderX - clickPadding
                && mouseX <= cachedSliderX + cachedSliderWidth + clickPadding
                && mouseY >= cachedSliderY - clickPadding
                && mouseY <= cachedSliderY + cachedSliderHeight + clickPadding;
    }

    private void updateValueFromMouse(double mouseX) {
        // Before the first render the cached width is 0, and the division below would be
        // meaningless.
        if (cachedSliderWidth <= 0) return;
        // Converts the mouse x to a fraction of the track: track x 100, width 200 and mouse 150
        // give t = 0.25, which is 25 for bounds 0..100 before snapping.
        float t = (float) ((mouseX - cachedSliderX) / cachedSliderWidth);
        t = Mth.m_14036_(t, 0f, 1f);
        Number newValue = clampAndSnap(denormalize(t));
        
        // SINGLE mode ignores which thumb is active; a moved min pushes max along, and a moved max
        // pushes min.
        if (mode == Mode.SINGLE) {
            valMin = newValue;
        } else if (activeThumb == ActiveThumb.MIN) {
            valMin = newValue;
            enforceRangeOrder(true);
        } else if (activeThumb == ActiveThumb.MAX) {
            valMax = newValue;
            enforceRangeOrder(false);
        }
        
        // Refreshes unfocused boxes, then reports the change, on every drag step.
        updateInputBoxTexts();
        notifyChange();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && isMouseOverTrack(mouseX, mouseY)) {
            if (mode == Mode.SINGLE) {
                activeThumb = ActiveThumb.MIN;
            } else {
                // Picks the thumb nearer the press using unanimated positions; ties go to MIN, so
                // two coinciding thumbs are grabbed as the min end.
                double minT = cachedSliderX + normalize(valMin) * cachedSliderWidth;
                double maxT = cachedSliderX + normalize(valMax) * cachedSliderWidth;
                if (Math.abs(mouseX - minT) <= Math.abs(mouseX - maxT)) {
                    activeThumb = ActiveThumb.MIN;
                } else {
                    activeThumb = ActiveThumb.MAX;
                }
            }
            this.m_7897_(true);
            // The press itself already moves the chosen thumb to the mouse, before any drag.
            updateValueFromMouse(mouseX);
            
            // Unfocusing the boxes lets updateInputBoxTexts rewrite them while the slider is
            // dragged.
            if (showInputBox) {
                minInputBox.m_93692_(false);
                if (mode == Mode.RANGE) {
                    maxInputBox.m_93692_(false);
                }
            }
            
            return true;
        }

        if (showInputBox) {
            boolean clickedMin = isMouseOverEditBox(mouseX, mouseY, minInputBox);
            boolean clickedMax = mode == Mode.RANGE && isMouseOverEditBox(mouseX, mouseY, maxInputBox);
            // A click on a box focuses it, unfocuses the other box and forwards the click so the
            // box can place its cursor.
            if (clickedMin) {
                minInputBox.m_93692_(true);
                if (mode == Mode.RANGE) maxInputBox.m_93692_(false);
                return minInputBox.m_6375_(mouseX, mouseY, button);
            }
            if (clickedMax) {
                maxInputBox.m_93692_(true);
                minInputBox.m_93692_(false);
                return maxInputBox.m_6375_(mouseX, mouseY, button);
            }
            // A click elsewhere clears focus from both boxes, which re-enables their automatic
            // text refresh.
            minInputBox.m_93692_(false);
            if (mode == Mode.RANGE) maxInputBox.m_93692_(false);
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean isMouseOverEditBox(double mouseX, double mouseY, EditBox box) {
        int bx = box.m_252754_();
        int by = box.m_252907_();
        return mouseX >= bx && mouseX <= bx + box.m_5711_()
                && mouseY >= by && mouseY <= by + box.m_93694_();
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drags only matter after a left-button press grabbed a thumb.
        if (activeThumb != ActiveThumb.NONE && button == 0) {
            updateValueFromMouse(mouseX);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // A release of any button ends the drag.
        if (activeThumb != ActiveThumb.NONE) {
            activeThumb = ActiveThumb.NONE;
            this.m_7897_(false);
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double deltaY) {
        // Each scroll event moves one step, whatever its magnitude; in RANGE mode the thumb nearer
        // the mouse is chosen, the same way a click chooses.
        if (deltaY != 0 && isMouseOverTrack(mouseX, mouseY)) {
            if (mode == Mode.SINGLE) {
                valMin = scrollValue(valMin, deltaY);
            } else {
                double minT = cachedSliderX + normalize(valMin) * cachedSliderWidth;
                double maxT = cachedSliderX + normalize(valMax) * cachedSliderWidth;
                if (Math.abs(mouseX - minT) <= Math.abs(mouseX - maxT)) {
                    valMin = scrollValue(valMin, deltaY);
                    enforceRangeOrder(true);
                } else {
                    valMax = scrollValue(valMax, deltaY);
                    enforceRangeOrder(false);
                }
            }
            updateInputBoxTexts();
            notifyChange();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, deltaY);
    }

    private Number scrollValue(Number currentValue, double direction) {
        if (integral()) {
            BigInteger min = BigInteger.valueOf(minValue.longValue());
            BigInteger max = BigInteger.valueOf(maxValue.longValue());
            // Without a step size, integers move by a twentieth of the span: bounds 0..100 give 5.
            // A span under 20 gives 0, which the next line turns into 1.
            BigInteger step = stepSize == null
                    ? max.subtract(min).divide(BigInteger.valueOf(20L))
                    : BigInteger.valueOf(stepSize.longValue());
            if (step.signum() <= 0) step = BigInteger.ONE;
            BigInteger delta = direction > 0 ? step : step.negate();
            // Clamps in BigInteger first so adding the step near the long limits cannot overflow,
            // then snaps with the usual rules.
            return clampAndSnap(BigInteger.valueOf(currentValue.longValue()).add(delta).max(min).min(max).longValue());
        }
        // Dividing each bound by 20 before subtracting keeps the span finite even when the bounds
        // are near the double limits.
        double step = stepSize != null ? stepSize.doubleValue()
                : (maxValue.doubleValue() / 20.0) - (minValue.doubleValue() / 20.0);
        return clampAndSnap(currentValue.doubleValue() + (direction > 0 ? step : -step));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Each box decides whether it consumes the key; the min box is asked first.
        if (showInputBox) {
            if (minInputBox.m_7933_(keyCode, scanCode, modifiers)) return true;
            if (mode == Mode.RANGE && maxInputBox.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char chr, int modifiers) {
        // Typed characters go to the min box first, then to the max box.
        if (showInputBox) {
            if (minInputBox.m_5534_(chr, modifiers)) return true;
            if (mode == Mode.RANGE && maxInputBox.m_5534_(chr, modifiers)) return true;
        }
        return super.m_5534_(chr, modifiers);
    }

    // ── Save / Reset ─────────────────────────────────────────────────────────

    @Override
    public void save() {
        // This is the only place values reach the setters; null setters are skipped.
        if (mode == Mode.SINGLE) {
            if (singleSetter != null) {
                singleSetter.accept(valMin);
            }
        } else {
            if (minSetter != null) minSetter.accept(valMin);
            if (maxSetter != null) maxSetter.accept(valMax);
        }
    }

    @Override
    public void reset() {
        // Reloads the stored values with the same clamping and ordering as the constructors. The
        // display positions are not reset, so the thumbs ease toward the reloaded values.
        if (mode == Mode.SINGLE) {
            if (singleGetter != null) {
                valMin = clampAndSnap(singleGetter.get());
            }
            valMax = valMin;
        } else {
            if (minGetter != null) valMin = clampAndSnap(minGetter.get());
            if (maxGetter != null) valMax = clampAndSnap(maxGetter.get());
            enforceRangeOrder(true);
        }
        // Boxes that currently have focus keep their text, while the values and listeners still
        // update.
        updateInputBoxTexts();
        notifyChange();
    }

    // ── Children ─────────────────────────────────────────────────────────────

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // Builds a new list on each call; it is empty when the boxes are hidden, so they receive
        // no routed events.
        List<GuiEventListener> children = new ArrayList<>();
        if (showInputBox) {
            children.add(minInputBox);
            if (mode == Mode.RANGE) {
                children.add(maxInputBox);
            }
        }
        return children;
    }
}
