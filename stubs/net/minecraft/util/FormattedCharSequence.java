// Stand-in for Minecraft's FormattedCharSequence: styled text handed out code point by code point.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
