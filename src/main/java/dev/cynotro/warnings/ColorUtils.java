package dev.cynotro.warnings;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Server-side chat formatting for '&' codes.
 */
public final class ColorUtils {

    private ColorUtils() {}

    /**
     * Turns '&' colour and format codes (&0-&f, &k-&o, &r) into a styled component. A colour code
     * keeps earlier format flags until &r. An '&' that starts no known code stays as text.
     */
    public static Component parseColorCodes(String text) {
        MutableComponent result = Component.empty();
        Style style = Style.EMPTY;
        StringBuilder run = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            ChatFormatting format = (c == '&' && i + 1 < text.length())
                    ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
            if (format == null) {
                run.append(c);
                continue;
            }
            if (run.length() > 0) {
                result.append(Component.literal(run.toString()).withStyle(style));
                run.setLength(0);
            }
            style = format == ChatFormatting.RESET ? Style.EMPTY : style.applyFormat(format);
            i++;
        }

        if (run.length() > 0) {
            result.append(Component.literal(run.toString()).withStyle(style));
        }
        return result;
    }
}
