// Stand-in for Minecraft's Button: a widget that runs its OnPress when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Minecraft highlights a button that is hovered or keyboard-focused; this stub highlights
        // it only when the mouse is over it.
        String sprite = !active ? "widget/button_disabled" : isMouseOver(mouseX, mouseY) ? "widget/button_highlighted" : "widget/button";
        g.blitSprite(ResourceLocation.withDefaultNamespace(sprite), getX(), getY(), getWidth(), getHeight());
        Font font = Minecraft.getInstance().font;
        int color = active ? 0xFFFFFFFF : 0xFFA0A0A0;
        int textY = getY() + (getHeight() - font.lineHeight) / 2 + 1;
        if (font.width(getMessage()) <= getWidth() - 4) {
            g.drawCenteredString(font, getMessage(), getX() + getWidth() / 2, textY, color);
        } else {
            // Too wide: the label is clipped to the button, as Minecraft's scrolling label is.
            g.enableScissor(getX() + 2, getY(), getX() + getWidth() - 2, getY() + getHeight());
            g.drawString(font, getMessage(), getX() + 2, textY, color);
            g.disableScissor();
        }
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
