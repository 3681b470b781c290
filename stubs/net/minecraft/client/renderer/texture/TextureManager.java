// Stand-in for Minecraft's TextureManager: textures registered by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Textures are only stored by id, whereas vanilla's register also loads them and ticks the
 * tickable ones.
 */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) texture.close();
    }
}
