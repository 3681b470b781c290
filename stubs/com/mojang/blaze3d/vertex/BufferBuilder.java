// Stand-in for Minecraft's BufferBuilder: keeps the vertices it is given (the GPU's part is left out).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** A vertex as drawn: position after the pose, colour as ARGB. */
    public record Vertex(float x, float y, float z, int color) {}

    public final List<Vertex> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z, 0xFFFFFFFF));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building!");
        Vertex v = vertices.remove(vertices.size() - 1);
        vertices.add(new Vertex(v.x(), v.y(), v.z(), (alpha << 24) | (red << 16) | (green << 8) | blue));
        return this;
    }
}
