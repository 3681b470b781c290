// Stand-in for Minecraft's Component: styled chat text made of a content and sibling components.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** No language files are loaded, so a translatable reads as its key, as Minecraft shows a missing translation. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
