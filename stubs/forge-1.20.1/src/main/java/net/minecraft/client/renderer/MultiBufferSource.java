// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.MultiBufferSource (SRG names): hands out a vertex sink per render type; BufferSource records them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return buffers.computeIfAbsent(type, ignored -> new BufferBuilder());
        }

        // What was drawn since the last batch ended, per render type in first-use order
        public Map<RenderType, BufferBuilder> buffers() {
            return buffers;
        }

        public void m_109911_() {
            buffers.clear();
        }
    }
}
