// Stand-in for Minecraft's MultiBufferSource (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder); }

    VertexConsumer m_6299_(RenderType type);

    /** One builder per render type; ending a batch hands it to the (no-op) draw. */
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;
        protected final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        protected BufferSource(BufferBuilder builder) { this.builder = builder; }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Every type gets its own builder here, while Minecraft shares the given builder among
            // types without a fixed buffer and ends the last batch when the type changes.
            BufferBuilder b = builders.computeIfAbsent(type, t -> new BufferBuilder(256));
            if (!b.isBuilding()) b.m_166779_(type.mode(), type.format());
            return b;
        }

        public void m_109911_() {
            for (RenderType type : builders.keySet()) m_109912_(type);
        }

        public void m_109912_(RenderType type) {
            BufferBuilder b = builders.get(type);
            if (b != null && b.isBuilding()) type.end(b);
        }
    }
}
