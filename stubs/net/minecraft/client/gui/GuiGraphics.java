// Stand-in for Minecraft's GuiGraphics: records what is drawn (text, fills, lines, blits) in screen coordinates.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    /**
     * One drawing call after the pose is applied. kind is "text", "fill", "gradient" (color to color2, top to bottom),
     * "blit" (texture) or "line" (a fill turned by the pose, from (x0,y0) to (x1,y1)); text/fill/blit give their box.
     */
    public record Drawn(String kind, @Nullable String text, int color, int color2,
                        float x0, float y0, float x1, float y1, @Nullable ResourceLocation texture) {}

    /** Everything drawn, in drawing order. */
    public final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Deque<float[]> scissorStack = new ArrayDeque<>();

    public int guiWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        area("fill", null, minX, minY, maxX, maxY, color, color, null);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        area("gradient", null, x1, y1, x2, y2, colorFrom, colorTo, null);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * The UV offsets and texture sizes are ignored and only the screen box and texture are
     * recorded, whereas Minecraft uses them to pick the region it draws.
     */
    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        area("blit", null, x, y, x + width, y + height, 0xFFFFFFFF, 0xFFFFFFFF, atlasLocation);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        area("blit", null, x, y, x + width, y + height, 0xFFFFFFFF, 0xFFFFFFFF, sprite);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int w = font.width(text);
        // As Font does: a colour given without alpha is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        area("text", text, x, y, x + w, y + font.lineHeight, argb, argb, null);
        return x + w + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        // The sequence's styles are dropped and only its code points are recorded, whereas
        // Minecraft draws each character in its own style.
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return drawString(font, sb.toString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** Clips later drawing to the rectangle (under the current pose), inside any enclosing one. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        float[] r = box(minX, minY, maxX, maxY);
        float[] top = scissorStack.peekLast();
        if (top != null) r = new float[]{Math.max(r[0], top[0]), Math.max(r[1], top[1]),
                Math.min(r[2], top[2]), Math.min(r[3], top[3])};
        scissorStack.addLast(r);
    }

    public void disableScissor() {
        if (scissorStack.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissorStack.removeLast();
    }

    /** Transformed bounding box {minX, minY, maxX, maxY} of a local rectangle. */
    private float[] box(float x0, float y0, float x1, float y1) {
        Vector3f[] c = corners(x0, y0, x1, y1);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Vector3f v : c) {
            minX = Math.min(minX, v.x); minY = Math.min(minY, v.y);
            maxX = Math.max(maxX, v.x); maxY = Math.max(maxY, v.y);
        }
        return new float[]{minX, minY, maxX, maxY};
    }

    private Vector3f[] corners(float x0, float y0, float x1, float y1) {
        Matrix4f m = pose.last().pose();
        return new Vector3f[]{m.transformPosition(new Vector3f(x0, y0, 0)), m.transformPosition(new Vector3f(x1, y0, 0)),
                m.transformPosition(new Vector3f(x1, y1, 0)), m.transformPosition(new Vector3f(x0, y1, 0))};
    }

    private void area(String kind, @Nullable String text, int ax, int ay, int bx, int by, int color, int color2,
                      @Nullable ResourceLocation texture) {
        int x0 = Math.min(ax, bx), x1 = Math.max(ax, bx), y0 = Math.min(ay, by), y1 = Math.max(ay, by);
        if (!kind.equals("text") && (x0 == x1 || y0 == y1)) return;   // nothing to draw
        Vector3f[] c = corners(x0, y0, x1, y1);
        boolean aligned = Math.abs(c[0].y - c[1].y) < 1e-3f && Math.abs(c[0].x - c[3].x) < 1e-3f;
        float[] b = box(x0, y0, x1, y1);
        float[] clip = scissorStack.peekLast();
        if (clip != null && (b[2] <= clip[0] || b[0] >= clip[2] || b[3] <= clip[1] || b[1] >= clip[3])) return;
        if (!aligned && kind.equals("fill")) {
            // A fill turned by the pose is a stroke: record its centre line.
            boolean wide = x1 - x0 >= y1 - y0;
            Matrix4f m = pose.last().pose();
            Vector3f from = m.transformPosition(wide ? new Vector3f(x0, (y0 + y1) / 2f, 0) : new Vector3f((x0 + x1) / 2f, y0, 0));
            Vector3f to = m.transformPosition(wide ? new Vector3f(x1, (y0 + y1) / 2f, 0) : new Vector3f((x0 + x1) / 2f, y1, 0));
            drawn.add(new Drawn("line", null, color, color2, from.x, from.y, to.x, to.y, null));
            return;
        }
        // Text keeps its whole box even where the scissor cuts it, though Minecraft clips text on
        // screen like any other drawing.
        if (clip != null && !kind.equals("text")) {
            b = new float[]{Math.max(b[0], clip[0]), Math.max(b[1], clip[1]), Math.min(b[2], clip[2]), Math.min(b[3], clip[3])};
        }
        // A gradient or blit turned by the pose is recorded as its axis-aligned bounding box, not
        // the turned quad Minecraft draws.
        drawn.add(new Drawn(kind, text, color, color2, b[0], b[1], b[2], b[3], texture));
    }
}
