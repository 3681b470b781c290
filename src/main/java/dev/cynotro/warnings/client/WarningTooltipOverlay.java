package dev.cynotro.warnings.client;

import dev.cynotro.warnings.PMWUEas;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.jetbrains.annotations.Nullable;

/**
 * HUD box for the latest alert or MD: its type name (or headline) in its colour, and the first
 * lines of its text, formatted as {@link TooltipWarningScreen} formats a template. Shown for as
 * long as {@link ClientWarningHandler} shows an alert.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = PMWUEas.MODID, value = Dist.CLIENT)
public class WarningTooltipOverlay {

    private static final long DISPLAY_DURATION_MS = 10000; // same 10 s as ClientWarningHandler
    private static final int MAX_LINES = 8;
    private static final int MAX_WIDTH = 300;
    private static final int LINE_HEIGHT = 10;
    private static final int PADDING = 5;
    private static final int TOP_Y = 8;

    @Nullable private static String currentId = null;
    private static String currentTemplate = "";
    private static int currentColor = 0xFFFFFF;
    private static String currentTypeName = "";
    private static long shownAt = 0L;

    public static void setCurrentWarning(String warningId, String rawTemplate, int color, String typeName) {
        currentId = warningId;
        currentTemplate = rawTemplate;
        currentColor = color;
        currentTypeName = typeName;
        shownAt = System.currentTimeMillis();
    }

    /** Replaces the text of the shown warning; an update for any other id is ignored. */
    public static void updateWarningTemplate(String warningId, String rawTemplate) {
        if (currentId != null && currentId.equals(warningId)) currentTemplate = rawTemplate;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (currentId == null) return;
        if (System.currentTimeMillis() - shownAt > DISPLAY_DURATION_MS) {
            currentId = null;
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        int maxW = Math.min(MAX_WIDTH, g.guiWidth() - 2 * PADDING - 8);

        // Blank template lines are skipped; long lines wrap; at most MAX_LINES are shown.
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String raw : currentTemplate.split("\n")) {
            if (raw.replaceAll("&[0-9a-fk-or]", "").isBlank()) continue;
            for (FormattedCharSequence seq : font.split(TooltipWarningScreen.parseFormattedText(raw), maxW)) {
                if (lines.size() < MAX_LINES) lines.add(seq);
            }
        }

        Component title = Component.literal(currentTypeName);
        int w = font.width(title);
        for (FormattedCharSequence seq : lines) w = Math.max(w, font.width(seq));
        w = Math.min(w, g.guiWidth() - 2 * PADDING);
        int h = (lines.size() + 1) * LINE_HEIGHT + 3;
        int x = (g.guiWidth() - w) / 2;

        g.fill(x - PADDING, TOP_Y - PADDING, x + w + PADDING, TOP_Y + h + PADDING, 0xC0100010);
        // The alpha byte is forced opaque, so a colour given as 0xRRGGBB still shows.
        g.fill(x - PADDING, TOP_Y - PADDING, x + w + PADDING, TOP_Y - PADDING + 2, 0xFF000000 | currentColor);
        g.drawString(font, title, x, TOP_Y, 0xFF000000 | currentColor, true);
        int y = TOP_Y + LINE_HEIGHT + 3;
        for (FormattedCharSequence seq : lines) {
            g.drawString(font, seq, x, y, 0xFFFFFFFF, true);
            y += LINE_HEIGHT;
        }
    }
}
