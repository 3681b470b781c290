// Stand-in for Minecraft's MultiBufferSource: hands out one vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Keeps what was drawn, by render type, for the host to read. */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, t -> new BufferBuilder());
        }
    }
}
