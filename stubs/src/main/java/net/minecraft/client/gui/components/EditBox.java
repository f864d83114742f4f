// Stand-in for Minecraft's EditBox (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget {
    protected final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean editable = true;
    private Consumer<String> responder;
    private BiFunction<String, Integer, FormattedCharSequence> formatter;
    private int ticks;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }

    public void m_94144_(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.value = v;
        this.cursorPos = v.length();
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) { this.formatter = formatter; }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, value.length());
            onValueChange();
        }
    }

    public void m_94196_(int pos) { this.cursorPos = Math.max(0, Math.min(value.length(), pos)); }

    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    public void m_94186_(boolean editable) { this.editable = editable; }

    public void m_94194_(boolean visible) { this.visible = visible; }

    public boolean m_94213_() { return visible; }

    public void m_94120_() { ticks++; }

    public int m_94210_() { return bordered ? f_93618_ - 8 : f_93618_; }

    private void insertText(String text) {
        if (!editable) return;
        int room = maxLength - value.length();
        if (room <= 0) return;
        String ins = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursorPos) + ins + value.substring(cursorPos);
        cursorPos += ins.length();
        onValueChange();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!visible || !m_93696_()) return false;
        switch (keyCode) {
            // This stub always removes the one character before the cursor; Minecraft removes the
            // selection if there is one, or a whole word when Ctrl is held.
            case 259 -> { // backspace
                if (editable && cursorPos > 0) {
                    value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
                    cursorPos--;
                    onValueChange();
                }
                return true;
            }
            case 261 -> { // delete
                if (editable && cursorPos < value.length()) {
                    value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
                    onValueChange();
                }
                return true;
            }
            case 263 -> { m_94196_(cursorPos - 1); return true; }
            case 262 -> { m_94196_(cursorPos + 1); return true; }
            case 268 -> { m_94196_(0); return true; }
            case 269 -> { m_94196_(value.length()); return true; }
            default -> { return false; }
        }
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // This stub lets § (code 167) through; Minecraft refuses it along with control characters
        // and DEL.
        if (!visible || !m_93696_() || !editable || codePoint < 32 || codePoint == 127) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /**
     * In this stub a click only sets focus and leaves the cursor where it was; Minecraft also
     * moves the cursor to the clicked character.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        boolean inside = m_5953_(mouseX, mouseY);
        m_93692_(inside);
        return inside && button == 0;
    }

    /**
     * Draws nothing in this stub, so the formatter set by m_94149_ is never used; Minecraft draws
     * the box, text and cursor with it.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void m_168797_(NarrationElementOutput output) {}
}
