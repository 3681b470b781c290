// Stand-in for Minecraft's TextColor: an RGB text colour, named when it comes from a ChatFormatting.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public final class TextColor {
    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        // A new colour each call in this stub; Minecraft returns one cached instance per format.
        return format.isColor() ? new TextColor(format.getColor(), format.name().toLowerCase()) : null;
    }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor c && value == c.value; }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return name != null ? name : String.format("#%06X", value); }
}
