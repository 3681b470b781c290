/*
 * Builds a client-side settings screen for polygon opacity, line width and eight hex colours, each
 * backed by a PolygonConfig config value. init creates the edit boxes and buttons and stores each
 * colour box in a ColorEntry. render, Save and Reset all read those boxes later, so init must run
 * before any of them. render repeats init's layout arithmetic to place labels and live colour
 * swatches beside the widgets. Save parses, clamps and validates the texts, writes the config
 * values, saves the spec and returns to the parent screen; Cancel returns without writing.
 */
package dev.cynotro.warnings.client;

import dev.cynotro.warnings.PolygonConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
public class PolygonConfigScreen extends Screen {

    /**
     * onClose reopens this screen, whether the user leaves by Save or Cancel.
     */
    private final Screen parentScreen;
    /**
     * The add order in init fixes both each entry's grid cell and the index that its preserved
     * text is read back from.
     */
    private final List<ColorEntry> colorEntries = new ArrayList<>();

    private EditBox opacityField;
    private EditBox lineWidthField;


    /**
     * These defaults are used by Reset and as the swatch fallback in parseHexSafe; the three SVR
     * entries share one default, and the four TOR entries share another.
     */
    private static final String DEFAULT_STATEMENT = "FFE4B5";
    private static final String DEFAULT_SVR = "FFA500";
    private static final String DEFAULT_TOR = "FF0000";

    public PolygonConfigScreen(Screen parent) {
        super(Component.literal("Polygon Settings"));
        this.parentScreen = parent;
    }

    @Override
    protected void init() {
        super.init();
        // For a width of 400, centerX is 200, the two fields span 130, so Opacity starts at x=135
        // and Width at 135+55+20=210.
        int centerX = this.width / 2;
        int y = 32;


        int fieldWidth = 55;
        int fieldSpacing = 20;
        int totalFieldsWidth = fieldWidth * 2 + fieldSpacing;
        int fieldsStartX = centerX - totalFieldsWidth / 2;
        // On a resize init runs again: the texts typed so far are kept, unsaved.
        EditBox oldOpacity = opacityField, oldLineWidth = lineWidthField;
        // This list is empty on the first init, so the colour boxes then load from the config; on
        // later runs, index i holds the text of entry i.
        List<String> colors = colorEntries.stream().map(entry -> entry.editBox.getValue()).toList();
        // Polygon opacity
        opacityField = new EditBox(font, fieldsStartX, y + 10, fieldWidth, 16, Component.empty());
        // Two decimals gives "0.70", which fits the 4-character limit below. The width field's
        // three decimals give "0.015" for its 5-character limit. Locale.ROOT shows the dot that
        // Save parses.
        opacityField.setValue(oldOpacity == null
                ? String.format(Locale.ROOT, "%.2f", PolygonConfig.getPolygonOpacity()) : oldOpacity.getValue());
        opacityField.setMaxLength(4);
        addRenderableWidget(opacityField);



        // Line width
        lineWidthField = new EditBox(font, fieldsStartX + fieldWidth + fieldSpacing, y + 10, fieldWidth, 16, Component.empty());
        lineWidthField.setValue(oldLineWidth == null
                ? String.format(Locale.ROOT, "%.3f", PolygonConfig.getPolygonLineWidth()) : oldLineWidth.getValue());
        lineWidthField.setMaxLength(5);
        addRenderableWidget(lineWidthField);

        y += 55;


        // init runs again on every resize, so the list is rebuilt here rather than added to. Each
        // entry's editBox is reassigned to the new widget, with the text the old one held.
        colorEntries.clear();
        colorEntries.add(new ColorEntry("Statement", PolygonConfig.COLOR_STATEMENT, DEFAULT_STATEMENT));
        colorEntries.add(new ColorEntry("SVR", PolygonConfig.COLOR_SVR_WARNING, DEFAULT_SVR));
        colorEntries.add(new ColorEntry("SVR-PDS", PolygonConfig.COLOR_SVR_PDS, DEFAULT_SVR));
        colorEntries.add(new ColorEntry("SVR-DST", PolygonConfig.COLOR_SVR_DESTRUCTIVE, DEFAULT_SVR));
        colorEntries.add(new ColorEntry("TOR-RI", PolygonConfig.COLOR_TOR_INDICATED, DEFAULT_TOR));
        colorEntries.add(new ColorEntry("TOR-OBS", PolygonConfig.COLOR_TOR_CONFIRMED, DEFAULT_TOR));
        colorEntries.add(new ColorEntry("TOR-PDS", PolygonConfig.COLOR_TOR_PDS, DEFAULT_TOR));
        colorEntries.add(new ColorEntry("TOR-EMG", PolygonConfig.COLOR_TOR_EMERGENCY, DEFAULT_TOR));



        // These constants must stay equal to the copies in render, or the labels and swatches
        // drift away from the boxes.
        int rowHeight = 28;
        int labelWidth = 70;
        int colorBoxWidth = 55;
        int swatchWidth = 16;
        int colWidth = labelWidth + colorBoxWidth + swatchWidth + 4;
        int colSpacing = 15;
        int totalColsWidth = colWidth * 2 + colSpacing;
        int col1X = centerX - totalColsWidth / 2;
        int col2X = col1X + colWidth + colSpacing;


        // Entries fill two columns row by row: with centerX 200, colWidth is 145 and col1X is
        // 200-152=48, so i=5 gives column 1 (x=208), row 2, yPos=87+56=143.
        for (int i = 0; i < colorEntries.size(); i++) {
            ColorEntry entry = colorEntries.get(i);
            int col = i % 2;
            int row = i / 2;

            int xPos = (col == 0) ? col1X : col2X;
            int yPos = y + row * rowHeight;


            EditBox colorBox = new EditBox(font, xPos + labelWidth, yPos, colorBoxWidth, 16, Component.empty());
            // This assumes the rebuilt list has the same eight entries in the same order as before
            // the resize.
            colorBox.setValue(colors.isEmpty() ? entry.configValue.get() : colors.get(i));
            colorBox.setMaxLength(6);
            entry.editBox = colorBox;
            addRenderableWidget(colorBox);
        }


        // The three buttons span 80*3+5*2=250 and sit 28 above the bottom edge, so with centerX
        // 200 they start at x=75.
        int buttonY = this.height - 28;
        int buttonWidth = 80;
        int buttonSpacing = 5;
        int totalButtonWidth = buttonWidth * 3 + buttonSpacing * 2;
        int buttonStartX = centerX - totalButtonWidth / 2;

        addRenderableWidget(Button.builder(Component.literal("Save"), btn -> onDone())
                .bounds(buttonStartX, buttonY, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Reset"), btn -> resetDefaults())
                .bounds(buttonStartX + buttonWidth + buttonSpacing, buttonY, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, btn -> onClose())
                .bounds(buttonStartX + (buttonWidth + buttonSpacing) * 2, buttonY, buttonWidth, 20).build());
    }

    /**
     * Reset only rewrites the boxes; nothing reaches the config until Save is pressed.
     */
    private void resetDefaults() {
        opacityField.setValue("0.70");
        lineWidthField.setValue("0.015");

        for (ColorEntry entry : colorEntries) {
            entry.editBox.setValue(entry.defaultHex);
        }
    }

    /**
     * Each value is handled on its own, so one bad field does not stop the others from being
     * written.
     */
    private void onDone() {

        try {
            double opacity = Double.parseDouble(opacityField.getValue());
            // Out-of-range input is clamped rather than rejected: "1.5" stores 1.0. Text that
            // fails to parse, such as "abc", leaves the stored opacity unchanged.
            opacity = Math.max(0.0, Math.min(1.0, opacity));
            PolygonConfig.POLYGON_LINE_OPACITY.set(opacity);
        } catch (NumberFormatException ignored) {}


        try {
            double lineWidth = Double.parseDouble(lineWidthField.getValue());
            // The width is clamped the same way, so "0.001" is stored as 0.005.
            lineWidth = Math.max(0.005, Math.min(0.1, lineWidth));
            PolygonConfig.POLYGON_LINE_WIDTH.set(lineWidth);
        } catch (NumberFormatException ignored) {}


        for (ColorEntry entry : colorEntries) {
            // "#ff00aa" becomes "FF00AA" before the check, so a leading hash and lower case are
            // both accepted.
            String hexValue = entry.editBox.getValue().toUpperCase().replace("#", "");
            if (isValidHexColor(hexValue)) {
                entry.configValue.set(hexValue);
            }
        }

        // The earlier set calls only change values in memory; this call writes them out before the
        // screen closes.
        PolygonConfig.SPEC.save();
        onClose();
    }

    /**
     * The string must be exactly six characters and must parse in base 16; anything else leaves
     * that colour's config value untouched.
     */
    private boolean isValidHexColor(String hex) {
        if (hex.length() != 6) return false;
        try {
            Integer.parseInt(hex, 16);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parentScreen);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and the widgets next, so the text and swatches drawn below
        // appear on top.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int y = 32;

        graphics.drawCenteredString(this.font, this.title, centerX, 10, 0xFFFFFF);

        // This repeats init's arithmetic so that each label lines up with its edit box.
        int fieldWidth = 55;
        int fieldSpacing = 20;
        int totalFieldsWidth = fieldWidth * 2 + fieldSpacing;
        int fieldsStartX = centerX - totalFieldsWidth / 2;
        graphics.drawString(this.font, "Opacity", fieldsStartX, y, 0xFFFFFF);
        graphics.drawString(this.font, "Width", fieldsStartX + fieldWidth + fieldSpacing, y, 0xFFFFFF);

        y += 55;
        graphics.drawCenteredString(this.font, "Polygon Colors", centerX, y - 10, 0xFFFFFF);

        int rowHeight = 28;
        int labelWidth = 70;
        int colorBoxWidth = 55;
        int swatchWidth = 16;
        int colWidth = labelWidth + colorBoxWidth + swatchWidth + 4;
        int colSpacing = 15;
        int totalColsWidth = colWidth * 2 + colSpacing;
        int col1X = centerX - totalColsWidth / 2;
        int col2X = col1X + colWidth + colSpacing;

        for (int i = 0; i < colorEntries.size(); i++) {
            ColorEntry entry = colorEntries.get(i);
            int col = i % 2;
            int row = i / 2;

            int xPos = (col == 0) ? col1X : col2X;
            int yPos = y + row * rowHeight;


            graphics.drawString(this.font, entry.name, xPos, yPos + 4, 0xFFFFFF);


            // The swatch sits 3 pixels right of the colour box, at xPos+128, and is updated from
            // the current box text on every frame, before anything is saved.
            int swatchX = xPos + labelWidth + colorBoxWidth + 3;
            int previewColor = parseHexSafe(entry.editBox.getValue(), entry.defaultHex);
            // Parsed values carry no alpha, so OR-ing 0xFF000000 makes the swatch fully opaque.
            graphics.fill(swatchX, yPos, swatchX + swatchWidth, yPos + 16, 0xFF000000 | previewColor);
            graphics.renderOutline(swatchX, yPos, swatchWidth, 16, 0xFF888888);
        }
    }

    /**
     * Any text that is not six hex digits once "#" is removed falls back to the entry's default.
     * If that default also fails to parse, the swatch shows white.
     */
    private int parseHexSafe(String hex, String defaultHex) {
        try {
            hex = hex.replace("#", "");
            if (hex.length() == 6) {
                return Integer.parseInt(hex, 16);
            }
        } catch (NumberFormatException ignored) {}
        try {
            return Integer.parseInt(defaultHex, 16);
        } catch (NumberFormatException e) {
            return 0xFFFFFF;
        }
    }

    /**
     * Links one row's label, config value and default to the edit box that init assigns each time
     * it runs.
     */
    private static class ColorEntry {
        final String name;
        final ModConfigSpec.ConfigValue<String> configValue;
        final String defaultHex;
        EditBox editBox;

        ColorEntry(String name, ModConfigSpec.ConfigValue<String> configValue, String defaultHex) {
            this.name = name;
            this.configValue = configValue;
            this.defaultHex = defaultHex;
        }
    }
}
