// Stand-in for Minecraft's Font: fixed width, 6 px a character, 9 px a line; § codes take no width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        String visible = strip(text);
        return visible.codePointCount(0, visible.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /**
     * Every code point counts 6 px, bold too, unlike Minecraft's Font, which adds a pixel for each
     * bold character.
     */
    public int width(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((index, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * CHAR_WIDTH;
    }

    /** The longest start of the text that fits in the width (formatting codes included, free). */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\u00A7' && i + 1 < text.length()) { i += 2; continue; }
            if (w + CHAR_WIDTH > maxWidth) break;
            w += CHAR_WIDTH;
            i += Character.charCount(text.codePointAt(i));
        }
        return text.substring(0, i);
    }

    /** Word-wraps the text to lines no wider than maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Codes are stripped and each character gets Style.EMPTY, so the lines lose the text's
        // styles, which Minecraft's Font keeps.
        for (String para : strip(text.getString()).split("\n", -1)) {
            int start = 0;
            while (para.length() - start > perLine) {
                int brk = para.lastIndexOf(' ', start + perLine);
                if (brk <= start) {
                    lines.add(sequence(para.substring(start, start + perLine)));
                    start += perLine;
                } else {
                    lines.add(sequence(para.substring(start, brk)));
                    start = brk + 1;
                }
            }
            lines.add(sequence(para.substring(start)));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String line) {
        return sink -> {
            for (int i = 0; i < line.length(); ) {
                int cp = line.codePointAt(i);
                if (!sink.accept(i, Style.EMPTY, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** The text without its § formatting codes. */
    static String strip(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00A7' && i + 1 < text.length()) { i++; continue; }
            sb.append(c);
        }
        return sb.toString();
    }
}
