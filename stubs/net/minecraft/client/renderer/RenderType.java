// Stand-in for Minecraft's RenderType: a named way of drawing vertices.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
