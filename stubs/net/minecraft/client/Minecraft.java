// Stand-in for Minecraft's client (Minecraft): its player, level, open screen, font, window, sounds and textures.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    @Nullable private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Font font = new Font();
    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    /** Opens the screen (null closes it): the new screen is initialised at the window's GUI size. */
    public void setScreen(@Nullable Screen guiScreen) {
        if (screen != null) screen.removed();
        screen = guiScreen;
        if (guiScreen != null) guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Runs the task on the client thread: the caller's thread here, at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** One client tick: the open screen ticks. */
    public void tick() {
        if (screen != null) screen.tick();
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }
}
