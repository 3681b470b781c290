/*
 * Builds the client options screen for the warning system. The first init copies persisted Config
 * values into private working fields and edit-box text. The toggle and level buttons change only
 * those copies and relabel themselves. Save writes every copy back to Config, clamping the numeric
 * text, then persists the spec and returns to the parent screen. Reset refills the copies with
 * defaults without touching Config. Cancel returns to the parent with nothing written. render
 * draws the numeric labels at the same rows that init lays out.
 */
package dev.cynotro.warnings.client;

import dev.cynotro.warnings.Config;
import dev.cynotro.warnings.WarningLevel;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.common.ModConfigSpec;

@OnlyIn(Dist.CLIENT)
public class WarningsConfigScreen extends Screen {

    /**
     * The screen shown again by onClose, after both Save and Cancel.
     */
    private final Screen parentScreen;

    // ── Working copies (not Config values until Save) ─────────────────────────

    private boolean enabled;
    private boolean playSound;
    private boolean showChat;
    private boolean showPolygons;
    private boolean debugMode;
    private boolean logRadarScans;
    /**
     * Holds a WarningLevel ordinal, read straight from config and advanced by the level button, so
     * it must stay a valid index.
     */
    private int     minimumLevel;

    // ── Widget references needed for live label updates ───────────────────────

    private Button enabledButton;
    private Button playSoundButton;
    private Button showChatButton;
    private Button showPolygonsButton;
    private Button debugModeButton;
    private Button logRadarScansButton;
    private Button minLevelButton;

    /**
     * Null until the first init, so this field doubles as the first-run marker, and on later inits
     * the old boxes still hold the text to carry over.
     */
    private EditBox volumeField;
    private EditBox radiusField;
    private EditBox warningCooldownField;
    private EditBox upgradeCooldownField;

    // ── Layout constants ──────────────────────────────────────────────────────

    private static final int TOGGLE_WIDTH        = 150;
    private static final int WIDGET_HEIGHT       = 20;
    private static final int ROW_GAP             = 4;
    private static final int ROW_STEP            = WIDGET_HEIGHT + ROW_GAP; // 24
    private static final int TOP_Y               = 40;

    /**
     * Shifts each edit box right of col2X, leaving room for the label that render draws at col2X
     * itself.
     */
    private static final int NUMERIC_LABEL_WIDTH = 95;
    private static final int NUMERIC_FIELD_WIDTH = 55;

    // ── Constructor ───────────────────────────────────────────────────────────

    public WarningsConfigScreen(Screen parent) {
        super(Component.literal("Warnings and Polygon Configuration"));
        this.parentScreen = parent;
    }

    // ── init() ────────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        super.init();

        // Pull current persisted values into working copies. A resize runs init again: the unsaved
        // edits and field texts are kept then.
        boolean first = volumeField == null;
        if (first) {
            enabled       = Config.WARNING_SYSTEM_ENABLED.get();
            playSound     = Config.PLAY_ALERT_SOUND.get();
            showChat      = Config.SHOW_CHAT_WARNINGS.get();
            showPolygons  = Config.SHOW_RADAR_POLYGONS.get();
            debugMode     = Config.DEBUG_MODE.get();
            logRadarScans = Config.LOG_RADAR_SCANS.get();
            minimumLevel  = Config.MINIMUM_WARNING_LEVEL.get();
        }

        // For width 400, cx is 200, col1X is 42 and col2X is 208, giving a 16-pixel gutter between
        // the 150-wide columns.
        int cx  = width / 2;
        int col1X = cx - TOGGLE_WIDTH - 8;  // left column of toggle buttons
        int col2X = cx + 8;                  // right column (toggle btn col 2 + edit fields)

        // ── Column 1: boolean toggles ──────────────────────────────────────
        int ly = TOP_Y;

        // Each getter and setter pair captures one working field, so a click flips that field and
        // nothing in Config.
        enabledButton = addToggle("Warning System", col1X, ly,
                () -> enabled,       v -> enabled       = v);
        ly += ROW_STEP;
        playSoundButton = addToggle("Alert Sound", col1X, ly,
                () -> playSound,     v -> playSound     = v);
        ly += ROW_STEP;
        showChatButton = addToggle("Chat Warnings", col1X, ly,
                () -> showChat,      v -> showChat      = v);
        ly += ROW_STEP;
        showPolygonsButton = addToggle("Radar Polygons", col1X, ly,
                () -> showPolygons,  v -> showPolygons  = v);
        ly += ROW_STEP;
        debugModeButton = addToggle("Debug Mode", col1X, ly,
                () -> debugMode,     v -> debugMode     = v);
        ly += ROW_STEP;
        logRadarScansButton = addToggle("Log Radar Scans", col1X, ly,
                () -> logRadarScans, v -> logRadarScans = v);

        // ── Column 2: enum toggle + numeric fields ─────────────────────────
        ly = TOP_Y;

        // Wraps to ordinal 0 after the last WarningLevel, so repeated clicks cycle through every
        // level.
        minLevelButton = Button.builder(minLevelText(), b -> {
            minimumLevel = (minimumLevel + 1) % WarningLevel.values().length;
            b.setMessage(minLevelText());
        }).bounds(col2X, ly, TOGGLE_WIDTH, WIDGET_HEIGHT).build();
        addRenderableWidget(minLevelButton);
        ly += ROW_STEP;

        // The max lengths fit the largest values that survive clamping: "5.00" is 4 characters,
        // "10000" is 5 and "600" is 3. Locale.ROOT shows the digits and the dot that Save parses.
        volumeField = numericField(col2X, ly, first
                ? String.format(Locale.ROOT, "%.2f", Config.EAS_ALERT_VOLUME.get()) : volumeField.getValue(), 5);
        ly += ROW_STEP;
        radiusField = numericField(col2X, ly, first
                ? String.format(Locale.ROOT, "%.0f", Config.WARNING_RADIUS.get()) : radiusField.getValue(), 7);
        ly += ROW_STEP;
        warningCooldownField = numericField(col2X, ly, first
                ? String.valueOf(Config.WARNING_COOLDOWN_SECONDS.get()) : warningCooldownField.getValue(), 4);
        ly += ROW_STEP;
        upgradeCooldownField = numericField(col2X, ly, first
                ? String.valueOf(Config.UPGRADE_COOLDOWN_SECONDS.get()) : upgradeCooldownField.getValue(), 4);

        // ── Bottom row: Save | Reset | Cancel ─────────────────────────────
        int btnW = 80;
        int gap  = 5;
        // With btnW 80 and gap 5, totalW is 250, so the buttons start at cx - 125, cx - 40 and cx
        // + 45, centred as a group.
        int totalW = btnW * 3 + gap * 2;
        int startX = cx - totalW / 2;
        // Leaves 8 pixels below the 20-high buttons.
        int btnY   = height - 28;

        addRenderableWidget(Button.builder(Component.literal("Save"), b -> onDone())
                .bounds(startX, btnY, btnW, WIDGET_HEIGHT).build());

        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> resetDefaults())
                .bounds(startX + btnW + gap, btnY, btnW, WIDGET_HEIGHT).build());

        // Cancel skips onDone, so the working copies and any Reset are discarded.
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                .bounds(startX + (btnW + gap) * 2, btnY, btnW, WIDGET_HEIGHT).build());
    }

    // ── Widget factory helpers ────────────────────────────────────────────────

    private Button addToggle(String label, int x, int y,
                             BooleanSupplier getter, Consumer<Boolean> setter) {
        // The getter is read at click time rather than captured once, so values changed by
        // resetDefaults are flipped correctly afterwards.
        Button button = Button.builder(toggleText(label, getter.getAsBoolean()), b -> {
            boolean next = !getter.getAsBoolean();
            setter.accept(next);
            b.setMessage(toggleText(label, next));
        }).bounds(x, y, TOGGLE_WIDTH, WIDGET_HEIGHT).build();
        addRenderableWidget(button);
        return button;
    }

    private EditBox numericField(int col2X, int y, String value, int maxLength) {
        // y + 2 with height 16 centres the box inside the 20-high row used by the buttons.
        EditBox box = new EditBox(font,
                col2X + NUMERIC_LABEL_WIDTH, y + 2,
                NUMERIC_FIELD_WIDTH, 16, Component.empty());
        box.setValue(value);
        // Limits typing to maxLength characters; Save still clamps whatever passes.
        box.setMaxLength(maxLength);
        addRenderableWidget(box);
        return box;
    }

    // ── Label helpers ─────────────────────────────────────────────────────────

    private Component toggleText(String label, boolean value) {
        return Component.literal(label + ": " + (value ? "ON" : "OFF"));
    }

    private Component minLevelText() {
        WarningLevel level = WarningLevel.fromOrdinal(minimumLevel);
        // NONE gets a readable word; the other levels show their short code.
        String name = level == WarningLevel.NONE ? "None" : level.getShortCode();
        return Component.literal("Min Level: " + name);
    }

    // ── Reset ─────────────────────────────────────────────────────────────────

    private void resetDefaults() {
        // Only the working copies and widget texts change here; Config keeps its values until
        // Save, so Cancel after Reset leaves the settings as they were.
        enabled       = true;
        playSound     = true;
        showChat      = true;
        showPolygons  = true;
        debugMode     = false;
        logRadarScans = false;
        minimumLevel  = 1;

        // Buttons do not redraw their text from the fields, so each label must be reset by hand to
        // match the new values.
        enabledButton.setMessage(toggleText("Warning System", enabled));
        playSoundButton.setMessage(toggleText("Alert Sound", playSound));
        showChatButton.setMessage(toggleText("Chat Warnings", showChat));
        showPolygonsButton.setMessage(toggleText("Radar Polygons", showPolygons));
        debugModeButton.setMessage(toggleText("Debug Mode", debugMode));
        logRadarScansButton.setMessage(toggleText("Log Radar Scans", logRadarScans));
        minLevelButton.setMessage(minLevelText());

        // Each default text lies inside the range onDone clamps to.
        volumeField.setValue("1.00");
        radiusField.setValue("2048");
        warningCooldownField.setValue("60");
        upgradeCooldownField.setValue("30");
    }

    // ── Save ──────────────────────────────────────────────────────────────────

    private void onDone() {
        // All values are set before Config.SPEC.save so the written file holds the full set, and
        // onClose comes last so the screen leaves only after saving.
        Config.WARNING_SYSTEM_ENABLED.set(enabled);
        Config.PLAY_ALERT_SOUND.set(playSound);
        Config.SHOW_CHAT_WARNINGS.set(showChat);
        Config.SHOW_RADAR_POLYGONS.set(showPolygons);
        Config.DEBUG_MODE.set(debugMode);
        Config.LOG_RADAR_SCANS.set(logRadarScans);
        Config.MINIMUM_WARNING_LEVEL.set(minimumLevel);

        // Each field is handled on its own: a volume of "7.5" is stored as 5.0, a radius of "50"
        // as 100.0, and unparseable text leaves just that one value unchanged while the others
        // still save.
        setDoubleClamped(volumeField,        Config.EAS_ALERT_VOLUME,           0.0,    5.0);
        setDoubleClamped(radiusField,        Config.WARNING_RADIUS,             100.0,  10000.0);
        setIntClamped   (warningCooldownField, Config.WARNING_COOLDOWN_SECONDS,  10,     600);
        setIntClamped   (upgradeCooldownField, Config.UPGRADE_COOLDOWN_SECONDS,  5,      300);

        Config.SPEC.save();
        onClose();
    }

    private static void setDoubleClamped(EditBox box, ModConfigSpec.DoubleValue cfg,
                                         double min, double max) {
        try {
            // trim lets surrounding spaces through; empty or non-numeric text throws
            // NumberFormatException and reaches the catch.
            double v = Double.parseDouble(box.getValue().trim());
            // Clamps from both sides: Math.min caps at max, then Math.max lifts to min.
            cfg.set(Math.max(min, Math.min(max, v)));
        } catch (NumberFormatException ignored) {
            // leave the existing config value unchanged
        }
    }

    private static void setIntClamped(EditBox box, ModConfigSpec.IntValue cfg,
                                      int min, int max) {
        try {
            // parseInt rejects decimals, so "60.5" keeps the old cooldown, while "1000" for the
            // warning cooldown is stored as 600.
            int v = Integer.parseInt(box.getValue().trim());
            cfg.set(Math.max(min, Math.min(max, v)));
        } catch (NumberFormatException ignored) {}
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then widgets through super, then the text below, so labels and title
        // sit on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);

        // Title
        graphics.drawCenteredString(font, this.title, width / 2, 15, 0xFFFFFF);

        // Labels to the left of each numeric EditBox.
        int cx   = width / 2;
        int col2X = cx + 8;
        // Starts one row down because the level button fills column 2's first row; these rows must
        // follow init's field order or labels drift from their boxes.
        int ry    = TOP_Y + ROW_STEP;  // first numeric row

        drawFieldLabel(graphics, col2X, ry,                          "Alert Volume");
        ry += ROW_STEP;
        drawFieldLabel(graphics, col2X, ry,                          "Warn Radius");
        ry += ROW_STEP;
        drawFieldLabel(graphics, col2X, ry,                          "Warn CD (s)");
        ry += ROW_STEP;
        drawFieldLabel(graphics, col2X, ry,                          "Upgrade CD (s)");
    }

    private void drawFieldLabel(GuiGraphics graphics, int col2X, int y, String label) {
        // y + 6 puts the text level with the box, which init places at y + 2.
        graphics.drawString(font, label, col2X, y + 6, 0xFFFFFF);
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    @Override
    public void onClose() {
        // Shared by Save, Cancel and the base Screen's Escape handling, so every exit returns to
        // the screen that opened this one.
        minecraft.setScreen(parentScreen);
    }
}
