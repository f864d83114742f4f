/*
 * Reads a screen's private search box and config button, and a static Chloride config object,
 * through reflection, caching the lookups in one Access record built on the first call. hidden
 * reports whether the screen should count as hidden; drawHidden draws only the config button and,
 * unless suppressed, a centred message. Any reflective failure becomes an IllegalStateException,
 * so a changed field or method layout fails loudly instead of being ignored.
 */
package org.com.bunkercore.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class ChlorideJeiCompatibility {
    /**
     * Filled on the first successful lookup and reused afterwards; the field handles are resolved
     * from the class of the first screen passed in.
     */
    private static Access access;

    private record Access(Field ui, Field hide, Field hint, Field search, Field button, Method draw) {}

    private ChlorideJeiCompatibility() {}

    private static Access access(Object screen) throws ReflectiveOperationException {
        if (access == null) {
            // ui is read later with get(null), so it is used as a static field; the two boolean
            // fields are looked up on its declared type.
            Field ui = Class.forName("me.srrapero720.chloride.ChlorideConfig").getField("ui");
            Field search = screen.getClass().getDeclaredField("searchField");
            Field button = screen.getClass().getDeclaredField("configButton");
            search.setAccessible(true);
            button.setAccessible(true);
            // The draw method is resolved on the button field's declared type with the
            // (GuiGraphics, int, int, float) signature that drawHidden passes.
            access = new Access(ui, ui.getType().getField("hideJREMI"),
                ui.getType().getField("hideJREMIHint"), search, button, button.getType().getMethod(
                    "draw", GuiGraphics.class, int.class, int.class, float.class));
        }
        return access;
    }

    public static boolean hidden(Object screen) {
        try {
            Access value = access(screen);
            // The search field is read only when the hide flag is true, because && short-circuits.
            return value.hide().getBoolean(value.ui().get(null))
                   && ((EditBox) value.search().get(screen)).m_94155_().isEmpty();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Verified Chloride/JEI layout changed", exception);
        }
    }

    public static void drawHidden(Object screen, Minecraft minecraft, GuiGraphics graphics,
                                   int mouseX, int mouseY, float partial) {
        if (minecraft.f_91080_ == null) return;
        try {
            Access value = access(screen);
            value.draw().invoke(value.button().get(screen), graphics, mouseX, mouseY, partial);
            // The message is drawn only when the hint flag is false; the button is drawn in either
            // case.
            if (!value.hint().getBoolean(value.ui().get(null))) {
                EditBox search = (EditBox) value.search().get(screen);
                graphics.m_280653_(
                    minecraft.f_91062_, Component.m_237115_("chloride.jei.message"),
                    search.m_252754_() + search.m_5711_() / 2, graphics.m_280206_() / 2, 0xFFFFFF);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot draw Chloride/JEI configuration button", exception);
        }
    }
}
