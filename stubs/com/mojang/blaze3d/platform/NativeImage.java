// Stand-in for Minecraft's NativeImage: an in-memory ABGR pixel buffer.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        // Pixels live in a zeroed Java array, while Minecraft allocates native memory, zeroed only
        // with useCalloc.
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgrColor) {
        check(x, y);
        pixels[y * width + x] = abgrColor;
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || x >= width || y < 0 || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }

    @Override
    public void close() {
        pixels = null;
    }
}
