// Stand-in for Minecraft's GuiGraphics (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The fill, text and blit calls in this stub draw nothing, and m_280588_ only stacks the
 * rectangle; Minecraft's versions draw into the buffers and clip to the scissor box.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft) {
        this(minecraft, MultiBufferSource.m_109898_(new BufferBuilder(256)));
    }

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack m_280168_() { return pose; }

    public MultiBufferSource.BufferSource m_280091_() { return bufferSource; }

    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }

    /**
     * Empty in this stub; Minecraft draws out everything buffered so far.
     */
    public void m_280262_() {}

    public void m_286007_(Runnable drawer) { drawer.run(); }

    public void m_280588_(int minX, int minY, int maxX, int maxY) { scissors.push(new int[]{minX, minY, maxX, maxY}); }

    public void m_280618_() {
        if (!scissors.isEmpty()) scissors.pop();
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {}

    public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {}

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92852_(text);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {}

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {}

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, int u, int v, int uWidth, int vHeight, int texWidth, int texHeight) {}

    public void m_280159_(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {}

    public void m_280203_(ItemStack stack, int x, int y) {}

    public void m_280370_(Font font, ItemStack stack, int x, int y) {}
}
