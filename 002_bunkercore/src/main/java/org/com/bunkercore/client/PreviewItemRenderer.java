/*
 * Draws an item stack icon at a GUI position, with an optional count label. When
 * minecraft.f_91073_ is set it uses the normal item rendering; otherwise it blits the item model's
 * sprite directly.
 */
package org.com.bunkercore.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public final class PreviewItemRenderer {
    private PreviewItemRenderer() {
    }

    public static void render(GuiGraphics graphics, ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }

        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) {
            graphics.m_280203_(stack, x, y);
            return;
        }

        TextureAtlasSprite sprite = null;
        try {
            // Any RuntimeException from the model lookup leaves sprite null. The missing-texture
            // sprite from the InventoryMenu.f_39692_ atlas is then used instead.
            sprite = minecraft.m_91291_().m_115103_()
                    .m_109394_(stack.m_41720_())
                    .m_6160_();
        } catch (RuntimeException ignored) {
        }
        if (sprite == null) {
            sprite = minecraft.m_91258_(InventoryMenu.f_39692_)
                    .apply(MissingTextureAtlasSprite.m_118071_());
        }
        graphics.m_280159_(x, y, 0, 16, 16, sprite);
    }

    public static void renderDecorated(GuiGraphics graphics, ItemStack stack, int x, int y) {
        // render already returns early for an empty stack, and the check below also stops the
        // label.
        render(graphics, stack, x, y);
        if (stack.m_41619_()) {
            return;
        }

        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) {
            graphics.m_280370_(minecraft.f_91062_, stack, x, y);
            return;
        }

        // Without a level, only the count is drawn: right-aligned to end at x + 17, 9 pixels down,
        // in opaque white with shadow. A count of 1 shows nothing.
        if (stack.m_41613_() != 1) {
            String count = Integer.toString(stack.m_41613_());
            graphics.m_280056_(minecraft.f_91062_, count,
                    x + 17 - minecraft.f_91062_.m_92895_(count), y + 9,
                    0xFFFFFFFF, true);
        }
    }
}
