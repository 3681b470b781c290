// Stand-in for Minecraft's EditBox: a text field with a value limited to its max length.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) value = value.substring(0, length);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.blitSprite(ResourceLocation.withDefaultNamespace("widget/text_field"), getX(), getY(), getWidth(), getHeight());
        // The value is drawn inside the border and cut at the box's inner width.
        String shown = font.plainSubstrByWidth(value, getWidth() - 8);
        g.drawString(font, shown, getX() + 4, getY() + (getHeight() - 8) / 2, 0xE0E0E0);
    }
}
