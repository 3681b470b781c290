package dev.cynotro.warnings.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Non-pausing warning overlay: a centered tooltip-style box with a colored top bar and scaled
 * text. It closes via the button, Escape or a right click.
 */
@OnlyIn(Dist.CLIENT)
public class TooltipWarningScreen extends Screen {
    private static final int BACKGROUND_COLOR = 0xF0100010;
    private static final int BORDER_COLOR_TOP = 0x505000FF;
    private static final int BORDER_COLOR_BOTTOM = 0x5028007F;
    
    // Text scaling factor (0.65 = 65%, about 35% smaller than original)
    private static final float TEXT_SCALE = 0.65f;
    
    private static final int LINE_HEIGHT = 10; // Line spacing in pixels
    private static final int PADDING = 8;
    private static final int MAX_TEXT_WIDTH = 350; // Max width before wrapping (in unscaled pixels)
    
    /**
     * Null when the screen is built from a Component; init() then keeps the lines made in the
     * constructor.
     */
    private final String rawTemplate;
    private final int warningColor;
    private List<FormattedLine> formattedLines;
    private int contentWidth;
    private int contentHeight;
    
    private static class FormattedLine {
        final Component component;
        final int width;
        
        FormattedLine(Component component, int width) {
            this.component = component;
            this.width = width;
        }
    }

    public TooltipWarningScreen(String rawTemplate, int warningColor) {
        super(Component.literal("Weather Warning"));
        this.rawTemplate = rawTemplate;
        this.warningColor = warningColor;
    }

    /**
     * Create screen from a pre-formatted Component (e.g., from translation keys)
     */
    public TooltipWarningScreen(Component content, int warningColor) {
        super(Component.literal("Weather Warning"));
        this.rawTemplate = null;
        this.warningColor = warningColor;
        // These lines are built before init(), so font may still be null and widths fall back to 6
        // px per character. getString() drops the Component's styling; only & and # codes in its
        // text are applied again.
        this.formattedLines = splitComponentIntoLines(content);
    }

    @Override
    protected void init() {
        // Parse the template (or use pre-formatted lines) once we have the font available
        if (rawTemplate != null && formattedLines == null) {
            this.formattedLines = parseTemplate(rawTemplate);
        } else if (formattedLines == null) {
            this.formattedLines = new ArrayList<>();
        }
        
        // Calculate content dimensions
        this.contentWidth = 0;
        for (FormattedLine line : formattedLines) {
            contentWidth = Math.max(contentWidth, line.width);
        }
        // Template lines are already wrapped to this width; the cap bounds the box for
        // Component-path lines, which are not wrapped.
        contentWidth = Math.min(contentWidth, MAX_TEXT_WIDTH);
        // Height is in unscaled pixels and is multiplied by TEXT_SCALE where used; 5 lines give
        // 50, drawn as 32.
        contentHeight = formattedLines.size() * LINE_HEIGHT;
        
        // Add a close button at the bottom center
        int buttonWidth = 80;
        int buttonHeight = 20;
        // The button goes just below the scaled text block, then is clamped to stay 10 px above
        // the bottom edge. For example, height 240 with 5 lines gives (240 + 32) / 2 + 18 = 154.
        int buttonY = (height + (int)(contentHeight * TEXT_SCALE)) / 2 + PADDING + 10;
        
        addRenderableWidget(Button.builder(
            Component.literal("Close").withStyle(ChatFormatting.WHITE),
            button -> onClose()
        )
        .bounds((width - buttonWidth) / 2, Math.min(buttonY, height - buttonHeight - 10), 
               buttonWidth, buttonHeight)
        .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Render a semi-transparent overlay over the screen
        graphics.fill(0, 0, width, height, 0x80000000);

        if (formattedLines == null || formattedLines.isEmpty()) {
            super.render(graphics, mouseX, mouseY, partialTick);
            return;
        }

        PoseStack poseStack = graphics.pose();
        
        // Calculate scaled dimensions for background box
        int scaledWidth = (int)(contentWidth * TEXT_SCALE);
        int scaledHeight = (int)(contentHeight * TEXT_SCALE);
        
        // Calculate box position (centered)
        int boxX = (width - scaledWidth) / 2 - PADDING;
        int boxY = (height - scaledHeight) / 2 - PADDING - 20; // Offset up a bit for button
        int boxWidth = scaledWidth + PADDING * 2;
        int boxHeight = scaledHeight + PADDING * 2;
        
        // Ensure box doesn't go off screen
        boxY = Math.max(10, boxY);
        
        // Render background box
        renderTooltipBackground(graphics, boxX, boxY, boxWidth, boxHeight);
        
        // Draw warning color indicator bar at top
        int indicatorHeight = 3;
        // The alpha byte is forced opaque, so a warningColor given as plain 0xRRGGBB still shows.
        graphics.fill(boxX + 1, boxY + 1, boxX + boxWidth - 1, boxY + indicatorHeight, warningColor | 0xFF000000);
        
        // Calculate text position
        int textX = boxX + PADDING;
        int textY = boxY + PADDING + 4; // A bit lower for the color bar
        
        // Render text lines with scaling
        poseStack.pushPose();
        // Translate comes before scale, so the origin stays in screen pixels while line offsets
        // are in unscaled units. Each 10 px line step therefore becomes 6.5 px on screen.
        poseStack.translate(textX, textY, 0.0f);
        poseStack.scale(TEXT_SCALE, TEXT_SCALE, 1.0f);
        
        int yOffset = 0;
        for (FormattedLine line : formattedLines) {
            // White with shadow is only the default; colors set by & or # codes in the component
            // override it.
            graphics.drawString(font, line.component, 0, yOffset, 0xFFFFFF, true);
            yOffset += LINE_HEIGHT;
        }
        
        poseStack.popPose();

        // Drawn last so the Close button sits above the overlay and the box.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The fills stop one pixel short at each corner, leaving the corners open in tooltip style.
     */
    private void renderTooltipBackground(GuiGraphics graphics, int x, int y, int width, int height) {
        // Draw main background
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BACKGROUND_COLOR);
        graphics.fill(x + 1, y, x + width - 1, y + 1, BACKGROUND_COLOR); // Top
        graphics.fill(x + 1, y + height - 1, x + width - 1, y + height, BACKGROUND_COLOR); // Bottom
        graphics.fill(x, y + 1, x + 1, y + height - 1, BACKGROUND_COLOR); // Left
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, BACKGROUND_COLOR); // Right
        
        // Draw border gradient
        graphics.fillGradient(x + 1, y + 2, x + 2, y + height - 2, BORDER_COLOR_TOP, BORDER_COLOR_BOTTOM);
        graphics.fillGradient(x + width - 2, y + 2, x + width - 1, y + height - 2, BORDER_COLOR_TOP, BORDER_COLOR_BOTTOM);
        graphics.fill(x + 2, y + 1, x + width - 2, y + 2, BORDER_COLOR_TOP);
        graphics.fill(x + 2, y + height - 2, x + width - 2, y + height - 1, BORDER_COLOR_BOTTOM);
    }

    /**
     * Parses the template string and processes formatting codes.
     * Supports:
     * - &c&l for Minecraft-style formatting codes
     * - #RRGGBB for hex colors
     * - Newlines for new lines
     * - Automatic word wrapping
     */
    private List<FormattedLine> parseTemplate(String template) {
        List<FormattedLine> lines = new ArrayList<>();
        // String.split drops trailing empty strings, so trailing newlines add no blank lines; an
        // empty template still yields one empty line.
        String[] rawLines = template.split("\n");
        
        for (String rawLine : rawLines) {
            Component parsed = parseFormattedText(rawLine);
            int width = font.width(parsed);
            
            // If line is too long, wrap it
            if (width > MAX_TEXT_WIDTH) {
                // Use the font's splitter for word wrapping
                List<FormattedCharSequence> wrapped = font.split(parsed, MAX_TEXT_WIDTH);
                
                for (FormattedCharSequence seq : wrapped) {
                    // Convert FormattedCharSequence back to Component for storage, each code
                    // point keeping its style
                    MutableComponent lineComp = Component.empty();
                    seq.accept((index, style, codePoint) -> {
                        lineComp.append(Component.literal(Character.toString(codePoint)).withStyle(style));
                        return true;
                    });
                    
                    lines.add(new FormattedLine(lineComp, font.width(seq)));
                }
            } else {
                lines.add(new FormattedLine(parsed, width));
            }
        }
        
        return lines;
    }
    
    /**
     * Splits a Component into lines by newline characters
     */
    private List<FormattedLine> splitComponentIntoLines(Component content) {
        List<FormattedLine> lines = new ArrayList<>();
        
        // Get the string content and split by newlines
        String text = content.getString();
        String[] parts = text.split("\n");
        
        // Parse each line for formatting codes
        for (String part : parts) {
            Component parsed = parseFormattedText(part);
            int width = font != null ? font.width(parsed) : part.length() * 6;
            lines.add(new FormattedLine(parsed, width));
        }
        
        return lines;
    }

    /**
     * Parses formatting codes in a string and returns a formatted Component.
     * Supports & codes and # hex colors.
     */
    static Component parseFormattedText(String text) {
        MutableComponent result = Component.empty();
        Style currentStyle = Style.EMPTY;
        StringBuilder currentText = new StringBuilder();
        
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            
            // Check for hex color: #RRGGBB
            if (c == '#' && i + 6 < text.length()) {
                // Flush current text
                if (currentText.length() > 0) {
                    result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
                    currentText = new StringBuilder();
                }
                
                // Try to parse hex color
                String hexCode = text.substring(i + 1, i + 7);
                try {
                    int color = Integer.parseInt(hexCode, 16);
                    // A hex color replaces the whole style, clearing bold, italic and other flags
                    // set earlier; & codes instead add onto the current style.
                    currentStyle = Style.EMPTY.withColor(TextColor.fromRgb(color));
                    i += 7; // Skip the # and 6 hex digits
                    continue;
                } catch (NumberFormatException ignored) {
                    // Not a valid hex color, treat as regular text
                }
            }

            // Check for Minecraft & formatting code: &c, &l, etc.
            if (c == '&' && i + 1 < text.length()) {
                char code = text.charAt(i + 1);

                // Handle && as literal &
                if (code == '&') {
                    currentText.append('&');
                    i += 2;
                    continue;
                }

                // Flush current text
                if (currentText.length() > 0) {
                    result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
                    currentText = new StringBuilder();
                }

                // Apply formatting code
                switch (code) {
                    // A color code only changes the color; earlier bold, italic and similar flags
                    // stay until &r.
                    case '0' -> currentStyle = currentStyle.withColor(ChatFormatting.BLACK);
                    case '1' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_BLUE);
                    case '2' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_GREEN);
                    case '3' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_AQUA);
                    case '4' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_RED);
                    case '5' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_PURPLE);
                    case '6' -> currentStyle = currentStyle.withColor(ChatFormatting.GOLD);
                    case '7' -> currentStyle = currentStyle.withColor(ChatFormatting.GRAY);
                    case '8' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_GRAY);
                    case '9' -> currentStyle = currentStyle.withColor(ChatFormatting.BLUE);
                    case 'a' -> currentStyle = currentStyle.withColor(ChatFormatting.GREEN);
                    case 'b' -> currentStyle = currentStyle.withColor(ChatFormatting.AQUA);
                    case 'c' -> currentStyle = currentStyle.withColor(ChatFormatting.RED);
                    case 'd' -> currentStyle = currentStyle.withColor(ChatFormatting.LIGHT_PURPLE);
                    case 'e' -> currentStyle = currentStyle.withColor(ChatFormatting.YELLOW);
                    case 'f' -> currentStyle = currentStyle.withColor(ChatFormatting.WHITE);
                    case 'k' -> currentStyle = currentStyle.withObfuscated(true);
                    case 'l' -> currentStyle = currentStyle.withBold(true);
                    case 'm' -> currentStyle = currentStyle.withStrikethrough(true);
                    case 'n' -> currentStyle = currentStyle.withUnderlined(true);
                    case 'o' -> currentStyle = currentStyle.withItalic(true);
                    case 'r' -> currentStyle = Style.EMPTY;
                    default -> {
                        // Unknown code, treat as regular text
                        currentText.append(c);
                        i++;
                        continue;
                    }
                }
                i += 2; // Skip the & and code character
                continue;
            }

            // This is reached for plain characters and for a '&' or '#' that does not start a
            // code, including a '&' as the last character.
            currentText.append(c);
            i++;
        }
        
        // Flush remaining text
        if (currentText.length() > 0) {
            result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
        }
        
        return result;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the warning.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Close on Escape key
        if (keyCode == 256) { // GLFW_KEY_ESCAPE
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Let widgets (the close button) handle the click first
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        
        // Close if right-clicked anywhere
        if (button == 1) { // Right click
            onClose();
            return true;
        }
        
        // Left and middle clicks outside the button are not consumed and do not close the screen.
        return false;
    }
}
