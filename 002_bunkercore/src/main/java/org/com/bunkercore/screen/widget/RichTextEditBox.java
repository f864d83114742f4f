package org.com.bunkercore.screen.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.utils.FormattedTextUtils;

/**
 * EditBox, отображающий текст через FormattedTextUtils.
 *
 * ──────────────────── БЫСТРЫЙ СТАРТ ────────────────────
 *
 *   // Вместо new EditBox(...):
 *   RichTextEditBox box = new RichTextEditBox(
 *       font, x, y, width, height, Component.translatable("my.field"));
 *   addRenderableWidget(box);
 */
public class RichTextEditBox extends EditBox {

    /**
     * The formatter gets a piece of the box's text and a start index. The index is ignored, so
     * each piece is parsed alone, without the text before it.
     */
    public RichTextEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
        // Подключаем форматировщик: отображаемый текст разбирается через FormattedTextUtils
        this.m_94149_((formatted, firstIndex) ->
                FormattedTextUtils.parse(formatted).m_7532_());
    }
}
