// Stand-in for Minecraft's RenderType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named pair of vertex format and draw mode; setting up its state draws nothing. */
public class RenderType {
    private static final Map<String, RenderType> BY_KEY = new ConcurrentHashMap<>();
    private static final RenderType SOLID = new RenderType("m_110451_", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, null);
    private static final RenderType GUI = new RenderType("m_285907_", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, null);

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final ResourceLocation texture;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, ResourceLocation texture) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.texture = texture;
    }

    private static RenderType textured(String name, ResourceLocation texture) {
        return BY_KEY.computeIfAbsent(name + ":" + texture,
                k -> new RenderType(name, DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, texture));
    }

    public static RenderType m_110451_() { return SOLID; }

    public static RenderType m_285907_() { return GUI; }

    public static RenderType m_110458_(ResourceLocation texture) { return textured("m_110458_", texture); }

    public static RenderType m_234338_(ResourceLocation texture) { return textured("m_234338_", texture); }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }


    /**
     * Empty here, whereas Minecraft's setupRenderState applies the type's shader, texture,
     * blending and other GL state.
     */
    public void m_110185_() {}

    public void m_110188_() {}

    /**
     * Only uploads and draws the built buffer, whereas Minecraft also sets up and clears the
     * render state around the draw and may sort translucent quads.
     */
    public void end(BufferBuilder builder) {
        BufferUploader.m_231202_(builder.m_231175_());
    }

    @Override
    public String toString() { return "RenderType[" + name + (texture != null ? ":" + texture : "") + "]"; }
}
