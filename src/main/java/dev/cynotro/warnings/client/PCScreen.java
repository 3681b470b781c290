package dev.cynotro.warnings.client;

import com.mojang.math.Axis;

import dev.cynotro.warnings.IssuedWarning;
import dev.cynotro.warnings.WarningLevel;
import dev.cynotro.warnings.WarningSystem;
import dev.cynotro.warnings.network.WarningNetworkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Radar PC screen — a weather radar on the left and a control panel on the right.
 *
 * <p>Vanilla-GUI styling: flat fills and bitmap text. World-anchored warning polygons and the polygon being
 * drawn are rendered over the radar image.</p>
 *
 * <p>State is <em>server-driven</em>: {@link #applyStatus} mirrors server reports into the GUI, and operations
 * that must be authoritative (toggle auto-warnings, issue/cancel a warning) are sent to the server via
 * {@link WarningNetworkHandler}.</p>
 */
@OnlyIn(Dist.CLIENT)
public class PCScreen extends Screen {

    private static final int MAX_PANEL_W = 420;   // vanilla GUIs are small, centered panels — not full-screen
    private static final int MAX_PANEL_H = 262;
    private static final int CTRL_W      = 150;   // readable toggle/dropdown widgets
    private static final int MIN_POLY_POINTS = 4;
    private int panelW = MAX_PANEL_W;             // effective panel size, clamped to the live screen in init()
    private int panelH = MAX_PANEL_H;

    private int radarSize = 200;                  // live radar panel size, recomputed in init()

    // ── Synced state ──────────────────────────────────────────────────────────
    private final BlockPos pcPos;                 // this console's block pos (keys server-side data)
    private boolean linked;
    @Nullable private BlockPos radarPos;
    private boolean hasWsr88d;
    private boolean autoWarnings;
    private boolean canIssue;
    /** When {@code true}, WSR-88D linking is mandatory server-side — radar shows OFFLINE without a link. */
    private boolean wsrRequired;

    /** Ticks since the last status poll request. */
    private int statusPollTimer = 0;

    // ── Control layout ────────────────────────────────────────────────────────
    private int issueTypeY; private int issueMotionY; private int issueHintY;

    // ── Radar render state ────────────────────────────────────────────────────
    /** Shared radar mode + image, created once a site is linked and operational. */
    @Nullable private RadarView radarView;

    private int left; private int top;             // panel top-left
    private int radarX; private int radarY;        // radar square rect
    private int ctrlX; private int ctrlW;          // control column

    private double zoom = 1.0;
    private double panX = 0.0, panZ = 0.0;         // view center offset from the PC, in world blocks

    private boolean ctOpen = false;                // color-table list expanded

    // ── Issue wizard state ────────────────────────────────────────────────────
    private boolean issuing = false;

    /** Warning Type — drives which Hazard list is offered. */
    private enum WType {
        /**
         * Declaration order is load-bearing, because ordinals serve as dropdown indices and as
         * keys for values().
         */
        STATEMENT("Special Weather Statement"), SEVERE("Severe Thunderstorm"),
        TORNADO("Tornado"), TORNADO_PDS("Tornado (PDS)"), TORNADO_EMERGENCY("Tornado Emergency");
        final String label; WType(String l) { this.label = l; }
    }

    /** Hazard presets per type (gusts for non-tornado, a descriptor for tornado). */
    private static final List<String> SPS_HAZARDS    = List.of("35 mph wind gusts", "40 mph wind gusts", "45 mph wind gusts", "50 mph wind gusts", "55 mph wind gusts");
    private static final List<String> SEVERE_HAZARDS = List.of("60 mph wind gusts", "70 mph wind gusts", "80 mph wind gusts", "90 mph wind gusts");
    private static final List<String> TORNADO_HAZARDS   = List.of("Tornado", "Damaging Tornado");
    private static final List<String> EMERGENCY_HAZARDS = List.of("Deadly Tornado");

    private WType warningType = WType.SEVERE;
    /**
     * The default must be in the SEVERE list to match the default type.
     */
    private String hazard = SEVERE_HAZARDS.get(0);

    private List<String> hazardsForType() {
        return switch (warningType) {
            case STATEMENT        -> SPS_HAZARDS;
            case SEVERE           -> SEVERE_HAZARDS;
            case TORNADO_EMERGENCY-> EMERGENCY_HAZARDS;
            default               -> TORNADO_HAZARDS;
        };
    }

    private static final List<String> DIRECTIONS = List.of("North", "Northeast", "East", "Southeast", "South", "Southwest", "West", "Northwest");
    private static final List<Integer> SPEEDS    = List.of(10, 20, 30, 40, 50, 60);
    /** Hail-size presets: sub-severe for statements, severe for warnings. */
    private static final List<String> SPS_HAILS = List.of("0.25\"", "0.50\"", "0.75\"", "0.88\"");
    /**
     * "0.75\"" is also an SPS preset, so that choice survives a switch between statement and
     * warning types.
     */
    private static final List<String> HAILS      = List.of("0.75\"", "1.00\"", "1.75\"", "2.75+\"");

    /** Hail presets for the current warning type (SPS = sub-severe, otherwise severe). */
    private List<String> hailsForType() { return warningType == WType.STATEMENT ? SPS_HAILS : HAILS; }
    private static final List<Integer> DURATIONS = List.of(15, 30, 45, 60);  // minutes

    // ── Dropdowns (the control column is dropdown-based) ──────────────────────
    private final List<Dropdown> dropdowns = new ArrayList<>();
    private Dropdown dType, dHazard, dSource, dHail, dHailSource, dDir, dSpeed, dDuration;

    /** A combo-box widget: shared row {@code x/w}, a per-row {@code y}, open list rendered as an overlay. */
    private static final class Dropdown {
        static final int H = 15;  // header row height
        final String label; final int x, y, w;
        List<String> options; int selected;
        boolean open;  // header becomes a list beneath it when open

        Dropdown(String label, int x, int y, int w, List<String> options, int selected) {
            this.label = label; this.x = x; this.y = y; this.w = w;
            // Clamps the index into range: indexOf returning -1 becomes 0. With an empty list the
            // clamp also yields 0, which value() guards.
            this.options = options; this.selected = Math.max(0, Math.min(selected, options.size() - 1));
        }

        /**
         * Re-clamps on read because options can be reassigned. An empty list yields "".
         */
        String value() { return options.isEmpty() ? "" : options.get(Math.min(selected, options.size() - 1)); }

        /** True when the list opens upward (opening down would run past the panel bottom). */
        boolean opensUp(int panelBottom) { return y + H + options.size() * H > panelBottom; }
        /**
         * When opening upward, option 0 sits directly above the header and later options stack
         * further up.
         */
        int optionY(int i, int panelBottom) { return opensUp(panelBottom) ? y - (i + 1) * H : y + (i + 1) * H; }

        boolean inHeader(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + H; }
        /** Index of the open list option under {@code (mx,my)}, or -1. Only meaningful while {@link #open}. */
        int optionAt(double mx, double my, int panelBottom) {
            // A closed dropdown, or a click outside the column, never hits an option.
            if (!open || mx < x || mx >= x + w) return -1;
            for (int i = 0; i < options.size(); i++) {
                int oy = optionY(i, panelBottom);
                if (my >= oy && my < oy + H) return i;
            }
            return -1;
        }

        void renderHeader(GuiGraphics g, Font font, int mx, int my) {
            boolean hov = inHeader(mx, my);
            g.fill(x, y, x + w, y + H, hov ? 0xFF3A4A5A : 0xFF262B31);
            g.fill(x, y, x + w, y + 1, 0xFF454D55);           // top
            g.fill(x, y + H - 1, x + w, y + H, 0xFF12161A);   // bottom
            String prefix = label + ": ";
            g.drawString(font, prefix, x + 3, y + 4, 0xFF8A9298, false);
            int vx = x + 3 + font.width(prefix);
            int avail = x + w - 11 - vx;
            String v = value();
            // A value that is too wide is cut to leave room for the ellipsis. The available width
            // never goes negative.
            if (font.width(v) > avail) v = font.plainSubstrByWidth(v, Math.max(0, avail - font.width("…"))) + "…";
            g.drawString(font, v, vx, y + 4, 0xFFFFFFFF, false);
            // tiny down-arrow ▼
            int ax = x + w - 8, ay = y + 6;
            // Three rows of widths 5, 3 and 1 form the downward arrow.
            for (int i = 0; i < 3; i++) g.fill(ax + i, ay + i, ax + 5 - i, ay + i + 1, 0xFF9AA2A8);
        }

        void renderList(GuiGraphics g, Font font, int mx, int my, int panelBottom) {
            if (!open) return;
            g.pose().pushPose();
            // The z offset of 400 lifts the list above the other GUI content drawn at lower depth.
            g.pose().translate(0, 0, 400);  // on top of widgets/panel content below
            for (int i = 0; i < options.size(); i++) {
                int oy = optionY(i, panelBottom);
                boolean hov = mx >= x && mx < x + w && my >= oy && my < oy + H;
                g.fill(x, oy, x + w, oy + H, hov ? 0xFF2E5A2E : 0xFF1B2024);
                g.fill(x, oy, x + 1, oy + H, 0xFF454D55);
                g.fill(x + w - 1, oy, x + w, oy + H, 0xFF454D55);
                g.drawString(font, options.get(i), x + 3, oy + 4, i == selected ? 0xFFFFEE55 : 0xFFDDDDDD, false);
            }
            g.pose().popPose();
        }
    }

    /** Report source for the hazard and for hail. */
    private enum SourceOpt {
        /**
         * Declaration order doubles as dropdown order, because both source dropdowns index
         * values() directly.
         */
        RADAR("Radar Indicated"), SPOTTER("Trained Spotters"), CONFIRMED("Confirmed");
        final String label; SourceOpt(String l) { this.label = l; }
    }

    private SourceOpt source = SourceOpt.RADAR;
    private SourceOpt hailSource = SourceOpt.RADAR;  // hail has its own source

    private String direction = "Northeast";
    private int mph = 30;
    private String hail = "1.00\"";
    private int durationMin = 30;
    private final List<double[]> drawnPoints = new ArrayList<>();
    /** Warning armed for cancel by a first right-click inside the drawn polygon; a second right-click confirms. */
    @Nullable private Long pendingCancelId = null;
    /** Transient feedback line under the radar, and ticks left to show it. */
    @Nullable private String feedbackMsg = null;
    private int feedbackTicks = 0;

    // ── Color Tables ──────────────────────────────────────────────────────────
    private static final int CT_W = 84;             // color-table selector button width
    public PCScreen(BlockPos pcPos, boolean linked, @Nullable BlockPos radarPos, boolean hasWsr88d,
                    boolean autoWarnings, boolean canIssue, boolean wsrRequired) {
        super(Component.literal("PC — Radar Console"));
        this.pcPos = pcPos;
        this.linked = linked; this.radarPos = radarPos; this.hasWsr88d = hasWsr88d;
        this.autoWarnings = autoWarnings; this.canIssue = canIssue; this.wsrRequired = wsrRequired;
    }

    /** {@code true} when a required WSR-88D link is absent — radar stays offline until a site is linked. */
    private boolean needsWsr() { return wsrRequired && !hasWsr88d; }
    private boolean operational() { return linked && !needsWsr(); }

    // ── Network callbacks (server-driven updates) ─────────────────────────────

    @Override
    public void tick() {
        super.tick();
        if (feedbackTicks > 0) feedbackTicks--;
        // Poll for status updates ~2x/second so the GUI reflects server state.
        if (++statusPollTimer >= 10) {
            statusPollTimer = 0;
            WarningNetworkHandler.sendRequestPcStatus(pcPos);
        }
    }

    /** Show a short feedback line under the radar (auto-clears). */
    public void showFeedback(String message) { feedbackMsg = message; feedbackTicks = 60; }

    /**
     * Receives an authoritative status snapshot from the server.
     * Only applied when {@code pcPos} matches this screen — guards against a stale reply for a different console
     * overwriting this one with the wrong console's data.
     */
    public void applyStatus(BlockPos pcPos, boolean linked, @Nullable BlockPos radarPos,
                            boolean hasWsr88d, boolean autoWarnings, boolean canIssue, boolean wsrRequired) {
        // A status reply for a different console is ignored entirely, so none of its fields reach
        // this screen.
        if (!this.pcPos.equals(pcPos)) return;
        boolean wasOperational = operational();
        // Must be computed before the fields are overwritten. autoWarnings and radarPos changes
        // alone do not trigger a re-layout.
        boolean layoutRelevantChanged = this.linked != linked || this.canIssue != canIssue
                || this.hasWsr88d != hasWsr88d || this.wsrRequired != wsrRequired;
        this.linked = linked;
        this.radarPos = radarPos;
        this.hasWsr88d = hasWsr88d;
        this.autoWarnings = autoWarnings;
        this.canIssue = canIssue;
        this.wsrRequired = wsrRequired;

        // Start the RadarView once a site is linked + operational.
        if (operational() && radarPos != null && radarView == null) {
            radarView = new RadarView(pcPos);
        }
        // Re-layout the panel when state gates the widget set (canIssue, link, WSR requirement) — but
        // not while the issue wizard is open (its dropdowns hold in-progress selections).
        if (!issuing && (layoutRelevantChanged || wasOperational != operational())) {
            layoutWidgets();
        }
    }

    // ── Widget construction ───────────────────────────────────────────────────

    @Override
    protected void init() {
        // Fit the panel to the live GUI scale so it can't run off-screen.
        panelW = Math.min(MAX_PANEL_W, width - 8);
        panelH = Math.min(MAX_PANEL_H, height - 8);
        // The radar is a square: size it to the available height, but leave room for the control column.
        radarSize = Math.max(80, Math.min(panelH - 48, panelW - CTRL_W - 24));
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        radarX = left + 12;
        radarY = top + 40;
        ctrlX = radarX + radarSize + 12;
        // At full size ctrlX is left + 238, giving a 170 px column. It never drops below 60.
        ctrlW = Math.max(60, (left + panelW - 12) - ctrlX);

        // Create the radar view on the first layout after a site is known.
        if (operational() && radarPos != null && radarView == null) {
            radarView = new RadarView(pcPos);
        }

        layoutWidgets();
    }

    /** (Re)build the right-hand control column for the current state. */
    private void layoutWidgets() {
        // Buttons are cleared and re-added on each layout, and the issue layout also resets the
        // dropdown list. Handlers therefore call this after changing state so labels and active
        // flags are rebuilt.
        clearWidgets();
        if (issuing) layoutIssueWidgets(); else layoutViewWidgets();
    }

    /** View-mode panel: Auto toggle, Issue, Close. */
    private void layoutViewWidgets() {
        int y = radarY + 30;
        int h = 18;
        int gap = 4;

        if (operational()) {
            addRenderableWidget(Button.builder(autoLabel(), this::toggleAuto).bounds(ctrlX, y, ctrlW, h).build());
            y += h + gap;

            if (canIssue) {
                addRenderableWidget(Button.builder(Component.literal("Issue Warning…"), b -> enterIssueMode())
                        .bounds(ctrlX, y, ctrlW, h).build());
                y += h + gap;
            }
        }

        // Close is pinned 26 px above the panel bottom, independent of how many buttons precede
        // it.
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(ctrlX, top + panelH - 26, ctrlW, 20).build());
    }

    /** Issue-mode panel: hazard profile, storm motion, polygon and confirm buttons. */
    private void layoutIssueWidgets() {
        int y = top + 26;
        int row = 16;  // header row + small gap
        dropdowns.clear();

        // Type & Hazard
        List<String> hazards = hazardsForType();
        // A hazard from another type's list is replaced with the first preset, so indexOf below is
        // never -1.
        if (!hazards.contains(hazard)) hazard = hazards.get(0);  // keep selection valid for the current type
        issueTypeY = y; y += 10;
        dType   = addDropdown("Type", y, typeLabels(), warningType.ordinal()); y += row;
        dHazard = addDropdown("Hazard", y, hazards, hazards.indexOf(hazard)); y += row;
        dSource = addDropdown("Source", y, sourceLabels(), source.ordinal()); y += row;
        // Hail — presets follow the warning type (SPS vs severe).
        List<String> hails = hailsForType();
        if (!hails.contains(hail)) hail = hails.get(0);
        dHail = addDropdown("Hail", y, hails, hails.indexOf(hail)); y += row;
        dHailSource = addDropdown("Source", y, sourceLabels(), hailSource.ordinal()); y += row;

        // Storm Motion
        issueMotionY = y; y += 10;
        dDir      = addDropdown("Direction", y, DIRECTIONS, DIRECTIONS.indexOf(direction)); y += row;
        // mph is boxed to an Integer, so indexOf matches by value. An unknown value would clamp to
        // the first option.
        dSpeed    = addDropdown("Speed", y, mphLabels(), SPEEDS.indexOf(mph)); y += row;
        dDuration = addDropdown("Duration", y, durationLabels(), DURATIONS.indexOf(durationMin)); y += row;

        // buttons
        issueHintY = y; y += 20;  // hint + counter occupy the band above the action buttons
        // Undo sits beside the "N / 4 points" counter (offset by the counter's width) so it doesn't overlap it.
        int counterW = font.width("4 / 4 points") + 6;
        Button undo = addRenderableWidget(Button.builder(Component.literal("Undo Last Point"), b -> {
                    if (!drawnPoints.isEmpty()) drawnPoints.remove(drawnPoints.size() - 1);
                    layoutWidgets();
                }).bounds(ctrlX + counterW, issueHintY + 9, Math.max(40, ctrlW - counterW), 11).build());
        undo.active = !drawnPoints.isEmpty();

        int h = 16, gap = 2;
        addRenderableWidget(Button.builder(Component.literal("Clear Polygon"), b -> { drawnPoints.clear(); layoutWidgets(); })
                .bounds(ctrlX, y, ctrlW, h).build());
        y += h + gap;
        Button send = addRenderableWidget(Button.builder(Component.literal("§fSend"), b -> sendWarning())
                .bounds(ctrlX, y, ctrlW, h).build());
        // Send stays inactive until MIN_POLY_POINTS points exist. sendWarning checks the same
        // count again.
        send.active = drawnPoints.size() >= MIN_POLY_POINTS;
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> exitIssueMode())
                .bounds(ctrlX, top + panelH - 26, ctrlW, 20).build());
    }

    private Dropdown addDropdown(String label, int y, List<String> options, int selected) {
        Dropdown d = new Dropdown(label, ctrlX, y, ctrlW, options, selected);
        dropdowns.add(d);
        return d;
    }

    private static List<String> typeLabels()   { List<String> l = new ArrayList<>(); for (WType t : WType.values())   l.add(t.label); return l; }
    private static List<String> sourceLabels() { List<String> l = new ArrayList<>(); for (SourceOpt s : SourceOpt.values()) l.add(s.label); return l; }
    private static List<String> mphLabels()    { List<String> l = new ArrayList<>(); for (int s : SPEEDS) l.add(s + " mph"); return l; }
    private static List<String> durationLabels(){ List<String> l = new ArrayList<>(); for (int d : DURATIONS) l.add(d + " min"); return l; }

    // ── Mode switching ────────────────────────────────────────────────────────

    private void enterIssueMode() {
        issuing = true; ctOpen = false; pendingCancelId = null;
        drawnPoints.clear();
        layoutWidgets();
    }

    private void exitIssueMode() {
        issuing = false; pendingCancelId = null;
        drawnPoints.clear();
        layoutWidgets();
    }

    // ── Button handlers + labels ──────────────────────────────────────────────

    /** Short per-product row label. */
    private static String modeShort(RadarView.Mode m) {
        return switch (m) {
            case REFLECTIVITY -> "REF";
            case VELOCITY     -> "VEL";
            case CC           -> "CC";
            case ECHO_TOPS    -> "ET";
        };
    }

    private Component autoLabel() {
        return Component.literal("Auto Warnings: " + (autoWarnings ? "§aON" : "§cOFF"));
    }

    private void toggleAuto(Button b) {
        // Flipped locally for instant feedback. The next status poll overwrites it with the
        // server's value.
        autoWarnings = !autoWarnings;
        WarningNetworkHandler.sendPcAutoToServer(pcPos, autoWarnings);
        b.setMessage(autoLabel());
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);

        // Drive the shared radar view each frame (zoom/pan kept in sync).
        if (radarView != null && radarPos != null) {
            // The view is pushed before tick() so the frame renders at the current zoom and pan.
            radarView.setView(zoom, panX, panZ);
            radarView.tick(radarPos);
        }

        // Panel background + accent border.
        g.fill(left, top, left + panelW, top + panelH, 0xF01A1A1A);
        g.fill(left, top, left + panelW, top + 2, 0xFF00C000);   // green top accent

        renderRadarPanel(g, mouseX, mouseY);

        // Status / hint text block above the control column (dropdowns draw their own labels inline).
        if (!issuing) {
            g.drawString(font, linked ? "Radar: §aSynced" : "Radar: §cN/A", ctrlX, radarY, 0xFFFFFFFF, false);
            if (wsrRequired) {
                g.drawString(font, hasWsr88d ? "WSR-88D: §avalid" : "WSR-88D: §crequired", ctrlX, radarY + 11, 0xFFFFFFFF, false);
            }
        } else {
            g.drawString(font, "§c\u00A7lType & Hazard", ctrlX, issueTypeY + 1, 0xFFFF5555, false);
            g.drawString(font, "§c\u00A7lStorm Motion", ctrlX, issueMotionY + 1, 0xFFFF5555, false);
            int pts = drawnPoints.size();
            g.drawString(font, "§7Select points on radar", ctrlX, issueHintY, 0xFFAAAAAA, false);
            g.drawString(font, (pts >= MIN_POLY_POINTS ? "§a" : "§c") + pts + " / " + MIN_POLY_POINTS + " points", ctrlX, issueHintY + 10, 0xFFFFFFFF, false);
        }

        // Widgets (closed dropdown headers, buttons). Open dropdown lists are drawn in a 2nd pass so they
        // overlay buttons positioned below them — render order alone can't put one widget's list above another.
        for (Renderable r : renderables) r.render(g, mouseX, mouseY, partial);
        if (issuing) {
            for (Dropdown d : dropdowns) d.renderHeader(g, font, mouseX, mouseY);
            // Open lists are drawn after every header, so a list can cover the headers below it.
            for (Dropdown d : dropdowns) if (d.open) d.renderList(g, font, mouseX, mouseY, top + panelH);
        }

        renderColorTableList(g, mouseX, mouseY);  // 2nd pass → open color-table list overlays the product row + radar below

        // Prompt / feedback line under the radar.
        if (feedbackTicks > 0 && feedbackMsg != null) drawRadarPrompt(g, feedbackMsg);
        else if (issuing && pendingCancelId != null) drawRadarPrompt(g, "§eRight-Click again to cancel warning.");
    }

    /** A yellow hint line centered under the radar panel (feedback / cancel-confirm prompt). */
    private void drawRadarPrompt(GuiGraphics g, String msg) {
        int cx = radarX + radarSize / 2, ty = radarY + radarSize - 22;
        int tw = font.width(msg);
        g.fill(cx - tw / 2 - 3, ty - 2, cx + tw / 2 + 3, ty + 10, 0xC0101418);
        g.drawCenteredString(font, msg, cx, ty, 0xFFFFEE55);
    }

    private void renderRadarPanel(GuiGraphics g, int mouseX, int mouseY) {
        // Border.
        g.fill(radarX - 1, radarY - 1, radarX + radarSize + 1, radarY + radarSize + 1, 0xFF00AA00);
        g.fill(radarX, radarY, radarX + radarSize, radarY + radarSize, 0xFF05080A);

        int cx = radarX + radarSize / 2, cyMid = radarY + radarSize / 2;

        if (!operational()) {
            // Prominent OFFLINE banner — radar is disabled until linked (and a WSR-88D is present when required).
            int bannerH = 22;
            int by = cyMid - bannerH / 2;
            g.fill(radarX + 4, by, radarX + radarSize - 4, by + bannerH, 0xC0400000);
            g.fill(radarX + 4, by, radarX + radarSize - 4, by + 2, 0xFFFF3030);
            g.fill(radarX + 4, by + bannerH - 2, radarX + radarSize - 4, by + bannerH, 0xFFFF3030);
            String head = !linked ? "OFFLINE — NO RADAR" : "OFFLINE — WSR-88D REQUIRED";
            g.drawCenteredString(font, "\u00A7l\u00A7c" + head, cx, by + (bannerH - 8) / 2, 0xFFFF5555);
            return;
        }

        if (radarView != null && radarView.isReady()) {
            g.enableScissor(radarX, radarY, radarX + radarSize, radarY + radarSize);
            // Blit the visible region of the radar texture into the square panel.
            int ts = radarView.getTexSize();
            // Each source extent is rounded and kept at least 1 texel, so a tiny visible region
            // still blits.
            g.blit(radarView.getTextureId(), radarX, radarY, radarSize, radarSize,
                    radarView.getBlitU0(), radarView.getBlitV0(),
                    Math.max(1, Math.round(radarView.getBlitUW())), Math.max(1, Math.round(radarView.getBlitVH())),
                    ts, ts);

            renderWarningPolygons(g);     // world-anchored warning polygons
            if (issuing) renderDrawnArea(g);  // In-progress polygon
            // The scissor clips polygons that extend past the square. Cardinals and the product
            // row are drawn after it is lifted.
            g.disableScissor();

            renderCardinals(g);
            renderProductRow(g);          // REF/VEL/CC/ET product row
            renderColorTableHeader(g, mouseX, mouseY);  // collapsed color-table button (2nd pass overlays the list)
            return;
        }

        g.drawCenteredString(font, "Acquiring radar…", cx, cyMid - 4, 0xFF888888);
    }

    // ── Color Tables (per-product palette presets) ────────────────────────────

    private int ctY() { return productRowY() - 12; }   // selector button row, sitting just above the product row
    private int ctX() { return radarX + radarSize / 2 - CT_W / 2; }
    private boolean ctVelocity() {
        return radarView != null && radarView.getMode() == RadarView.Mode.VELOCITY;
    }

    /** List width — wide enough for the longest preset label, but at least the button's. */
    private int ctListW() {
        int w = CT_W;
        // The list widens to the longest preset label plus 10 px padding. It is never narrower
        // than the button.
        for (String n : ReProducts.presetNames(ctVelocity())) w = Math.max(w, font.width(n) + 10);
        return w;
    }
    private int ctListX() { return radarX + radarSize / 2 - ctListW() / 2; }  // centered under the (centered) button

    /** Collapsed "Color Tables ▾" button (shown only when color tables are available). */
    private void renderColorTableHeader(GuiGraphics g, int mx, int my) {
        if (radarView == null || !ReProducts.colorTablesAvailable()) return;
        int x = ctX(), y = ctY(), w = CT_W, h = 11;
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, hov ? 0xE00A6A0A : 0xC0101418);
        g.fill(x, y, x + w, y + 1, hov ? 0xFF33FF33 : 0xFF2A3238);
        g.drawString(font, "Color Tables", x + 3, y + 2, 0xFFB8C0C6, false);
        // tiny ▼ at the right, matching the panel dropdowns
        int ax = x + w - 8, ay = y + 4;
        for (int i = 0; i < 3; i++) g.fill(ax + i, ay + i, ax + 5 - i, ay + i + 1, 0xFF9AA2A8);

    }

    /**
     * Open color-table list, drawn in a 2nd pass by {@link #render} so it paints over the product row and radar below.
     * The current preset is highlighted.
     */
    private void renderColorTableList(GuiGraphics g, int mx, int my) {
        if (!ctOpen || radarView == null || !ReProducts.colorTablesAvailable()) return;
        boolean vel = ctVelocity();
        List<String> names = ReProducts.presetNames(vel);
        String cur = ReProducts.currentPresetName(vel);
        int w = ctListW(), x = ctListX(), y = ctY() + 11, h = 11;
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);  // on top of the buttons/radar below
        for (int i = 0; i < names.size(); i++) {
            int ry = y + i * h;
            boolean hov = mx >= x && mx < x + w && my >= ry && my < ry + h;
            g.fill(x, ry, x + w, ry + h, hov ? 0xFF2E5A2E : 0xFF1B2024);
            g.fill(x, ry, x + 1, ry + h, 0xFF454D55);
            g.fill(x + w - 1, ry, x + w, ry + h, 0xFF454D55);
            g.drawString(font, names.get(i), x + 3, ry + 2, names.get(i).equals(cur) ? 0xFFFFEE55 : 0xFFDDDDDD, false);
        }
        g.pose().popPose();
    }

    private boolean clickColorTable(double mx, double my) {
        if (radarView == null || !ReProducts.colorTablesAvailable()) return false;
        int hx = ctX(), hy = ctY(), hw = CT_W, h = 11;
        // While the list is open every click is consumed: a hit applies the preset, and anything
        // else just collapses the list.
        if (ctOpen) {   // click an option (apply + collapse) or anywhere else (just collapse)
            boolean vel = ctVelocity();
            int w = ctListW(), x = ctListX(), y = hy + h;
            List<String> names = ReProducts.presetNames(vel);
            for (int i = 0; i < names.size(); i++) {
                int ry = y + i * h;
                if (mx >= x && mx < x + w && my >= ry && my < ry + h) {
                    ReProducts.selectPreset(vel, i);
                    // The palette changed, so the cached radar image must be rebuilt to show it.
                    radarView.invalidate();   // recolor with the new palette
                    ctOpen = false;
                    return true;
                }
            }
            ctOpen = false;
            return true;
        }
        if (mx >= hx && mx < hx + hw && my >= hy && my < hy + h) { ctOpen = true; return true; }
        return false;
    }

    /** Cardinal direction labels on the radar edges. */
    private void renderCardinals(GuiGraphics g) {
        int cx = radarX + radarSize / 2, cy = radarY + radarSize / 2;
        int col = 0xFFFF3030;  // saturated red so N/S/E/W read clearly
        g.drawCenteredString(font, "§lN", cx, radarY + 2, col);
        g.drawCenteredString(font, "§lS", cx, radarY + radarSize - 10, col);
        g.drawString(font, "§lW", radarX + 3, cy - 4, col, false);
        g.drawString(font, "§lE", radarX + radarSize - 9, cy - 4, col, false);
    }

    // ── Product row (reflectivity / velocity / CC / echo tops) ────────────────

    private static final RadarView.Mode[] PRODUCT_ROW = {
            RadarView.Mode.REFLECTIVITY,
            RadarView.Mode.VELOCITY,
            RadarView.Mode.CC,
            RadarView.Mode.ECHO_TOPS,
    };
    private static final int PT_CELL_H = 11;

    /** Top edge of the segmented product row, just above the radar panel. */
    private int productRowY() { return radarY - (PT_CELL_H + 2); }
    /**
     * At radarSize 214 each of the four cells is 53 px wide. Cells never drop below 16 px.
     */
    private int productCellW() { return Math.max(16, radarSize / PRODUCT_ROW.length); }

    private boolean productEnabled(RadarView.Mode m) {
        // CC / echo tops need ReProducts; unavailable means disabled.
        return (m != RadarView.Mode.CC
                && m != RadarView.Mode.ECHO_TOPS) || ReProducts.isAvailable();
    }

    /** Render the REF/VEL/CC/ET segmented strip above the radar (active product highlighted). */
    private void renderProductRow(GuiGraphics g) {
        if (radarView == null) return;
        int y = productRowY();
        int cw = productCellW();
        for (int i = 0; i < PRODUCT_ROW.length; i++) {
            var m = PRODUCT_ROW[i];
            int cx = radarX + i * cw;
            boolean active = radarView.getMode() == m;
            boolean enabled = productEnabled(m);
            // body + accent (active = green accent)
            g.fill(cx, y, cx + cw - 1, y + PT_CELL_H - 1, active ? 0xE00A6A0A : 0xC0101418);
            g.fill(cx, y, cx + cw - 1, y + 1, active ? 0xFF33FF33 : 0xFF2A3238);
            int col = !enabled ? 0xFF555B60 : (active ? 0xFFEFFFE0 : 0xFFB8C0C6);
            String s = modeShort(m);
            g.drawString(font, s, cx + (cw - font.width(s)) / 2, y + 2, col, false);
        }
    }

    /** @return true if a product button consumed the click */
    private boolean clickProductRow(double mx, double my) {
        if (radarView == null) return false;
        int y = productRowY();
        int cw = productCellW();
        for (int i = 0; i < PRODUCT_ROW.length; i++) {
            int cx = radarX + i * cw;
            if (mx >= cx && mx < cx + cw && my >= y && my < y + PT_CELL_H) {
                var m = PRODUCT_ROW[i];
                // A disabled product cell still consumes the click, so it never reaches the radar
                // underneath.
                if (productEnabled(m)) radarView.setMode(m);   // blocked modes stay inert
                return true;
            }
        }
        return false;
    }

    /** Draw active warning polygons, anchored to world coords. */
    private void renderWarningPolygons(GuiGraphics g) {
        for (IssuedWarning w : WarningSystem.getActiveWarnings()) {
            double[][] corners = w.polygonCornersWorld();
            if (corners.length < 2) continue;

            // Right-click-to-cancel is armed → turn the warning white; otherwise color by level.
            boolean armed = pendingCancelId != null && w.getWarningId() == pendingCancelId;
            // Forces full alpha, so a level color given without alpha bits still draws opaque.
            int color = armed ? 0xFFFFFFFF : (0xFF000000 | w.getLevel().getColor());
            // Starting from the last corner makes the first segment run last → first, which closes
            // the outline without a separate step.
            int[] prev = worldToPanel(corners[corners.length - 1][0], corners[corners.length - 1][1]);
            for (double[] c : corners) {
                int[] cur = worldToPanel(c[0], c[1]);
                // A segment is skipped when either end cannot be mapped. prev still advances past
                // it.
                if (prev != null && cur != null) drawLine(g, prev[0], prev[1], cur[0], cur[1], color);
                prev = cur;
            }
        }
    }

    /** The polygon under construction (left-clicks), drawn in a bright color. */
    private void renderDrawnArea(GuiGraphics g) {
        int n = drawnPoints.size();
        for (int i = 0; i < n; i++) {
            int[] cur = worldToPanel(drawnPoints.get(i)[0], drawnPoints.get(i)[1]);
            // An unmappable vertex is skipped, along with its outgoing edge.
            if (cur == null) continue;
            if (i + 1 < n) {
                int[] nxt = worldToPanel(drawnPoints.get(i + 1)[0], drawnPoints.get(i + 1)[1]);
                if (nxt != null) drawLine(g, cur[0], cur[1], nxt[0], nxt[1], 0xFFFFEE00);
            }
            g.fill(cur[0] - 2, cur[1] - 2, cur[0] + 3, cur[1] + 3, 0xFFFFEE00);  // vertex dot
        }
        // The closing edge is drawn only once there are three points, because with two it would
        // retrace the single segment.
        if (n >= 3) { // close the loop
            int[] first = worldToPanel(drawnPoints.get(0)[0], drawnPoints.get(0)[1]);
            int[] last = worldToPanel(drawnPoints.get(n - 1)[0], drawnPoints.get(n - 1)[1]);
            if (first != null && last != null) drawLine(g, last[0], last[1], first[0], first[1], 0xFFFFEE00);
        }
    }

    // ── World ↔ Panel mapping ─────────────────────────────────────────────────

    /** Map a world (x, z) to panel pixel coords, or {@code null} while the radar view isn't ready. */
    @Nullable
    private int[] worldToPanel(double wx, double wz) {
        if (radarView == null || !radarView.isReady()) return null;
        double half = radarView.getHalfSpan();
        // A non-positive span would divide by zero below, so no mapping is given.
        if (half <= 0) return null;
        double nx = (wx - radarView.getCenterX()) / half;
        double nz = (wz - radarView.getCenterZ()) / half;
        // Maps the normalised range -1..1 across the square. A point at the view center lands at
        // radarX + radarSize / 2.
        int sx = (int) Math.round(radarX + (nx + 1) / 2 * radarSize);
        int sy = (int) Math.round(radarY + (nz + 1) / 2 * radarSize);
        return new int[]{sx, sy};
    }

    /** Inverse of {@link #worldToPanel} — panel pixel → world (x, z). */
    private double[] panelToWorld(double sx, double sy) {
        // Without a view, this assumes a half-span of 2048 blocks centered on the middle of the
        // radar block.
        double half = radarView != null ? radarView.getHalfSpan() : 2048.0;
        double cX = radarView != null ? radarView.getCenterX() : radarPos.getX() + 0.5;
        double cZ = radarView != null ? radarView.getCenterZ() : radarPos.getZ() + 0.5;
        // sx is a double, so this divides in floating point. With radarSize 200, a click 50 px in
        // gives 0.25 * 2 - 1 = -0.5.
        double nx = ((sx - radarX) / radarSize) * 2 - 1;
        double nz = ((sy - radarY) / radarSize) * 2 - 1;
        return new double[]{cX + nx * half, cZ + nz * half};
    }

    private boolean inRadar(double mx, double my) {
        return mx >= radarX && mx < radarX + radarSize && my >= radarY && my < radarY + radarSize;
    }

    /**
     * The warning that a right-click at world ({@code wx, wz}) would target, or {@code null} to instead remove a
     * drawn polygon point. A warning is targetable only if it contains the point and was <em>issued by this
     * player</em>, so you can never cancel someone else's warning. Warnings matching the wizard's type are
     * preferred.
     */
    @Nullable
    private IssuedWarning warningToCancelAt(double wx, double wz) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player there is no identity to match, so nothing can be targeted.
        if (player == null) return null;
        UUID me = player.getUUID();
        Vec3 pos = new Vec3(wx, 0, wz);

        // Warnings containing this point that I issued (overlapping polygons → lowest id wins).
        List<IssuedWarning> candidates = new ArrayList<>();
        for (IssuedWarning w : WarningSystem.getActiveWarnings()) {
            UUID issuer = w.getIssuerUuid();
            // Warnings with no issuer are never candidates, and neither are those issued by
            // another player.
            if (issuer != null && issuer.equals(me) && w.containsPosition(pos)) candidates.add(w);
        }
        if (candidates.isEmpty()) return null;

        List<IssuedWarning> typeMatch = new ArrayList<>();
        for (IssuedWarning w : candidates) if (matchesWizardType(w.getLevel())) typeMatch.add(w);
        // Prefer a warning of the wizard's selected type; if you own warnings here but none of the selected
        // type, fall back to those rather than doing nothing (you can only cancel your own regardless).
        List<IssuedWarning> pool = typeMatch.isEmpty() ? candidates : typeMatch;
        // Among overlapping candidates the lowest warning id wins. The pool is never empty here
        // because the empty case returned above.
        IssuedWarning best = pool.get(0);
        for (IssuedWarning w : pool) if (w.getWarningId() < best.getWarningId()) best = w;
        return best;
    }

    /** True if the warning still contains this world point (for the cancel arm/confirm two-step). */
    private boolean warningContainsPoint(long warningId, double wx, double wz) {
        Vec3 pos = new Vec3(wx, 0, wz);
        for (IssuedWarning w : WarningSystem.getActiveWarnings()) {
            // Only the first warning with this id is checked. A warning no longer active reports
            // false, so the confirm step does not fire.
            if (w.getWarningId() == warningId) return w.containsPosition(pos);
        }
        return false;
    }

    /** Whether a warning's level is of the category selected in the wizard (tornado vs severe/SPS). */
    private boolean matchesWizardType(WarningLevel level) {
        // All three tornado types match any tornado level; for the tornado types the Hazard and
        // Source choices do not narrow it.
        if (isTornadoType()) return level.isTornadoWarning();
        if (warningType == WType.SEVERE)    return level.isSevereThunderstormWarning();
        if (warningType == WType.STATEMENT) return level == WarningLevel.STATEMENT;
        return false;
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Open dropdowns capture clicks first (option pick or dismiss), ahead of any underlying widget.
        if (issuing && button == 0 && handleDropdownClick(mouseX, mouseY)) return true;

        // Color Tables selector + list (must precede the product row and radar clicks below).
        if (button == 0 && clickColorTable(mouseX, mouseY)) return true;

        // Segmented product row (reflectivity / velocity / CC / echo tops) sits above the radar.
        if (button == 0 && operational() && radarView != null && radarView.isReady() && clickProductRow(mouseX, mouseY)) return true;

        if (issuing && button == 0 && inRadar(mouseX, mouseY)) {
            // Any left-click on the radar drops an armed cancel, so the next right-click re-arms
            // rather than confirms.
            pendingCancelId = null;  // a left-click disarms any pending cancel confirm
            // Point collection stops at four. Further left-clicks inside the radar are still
            // consumed but add nothing.
            if (drawnPoints.size() < 4) {
                drawnPoints.add(panelToWorld(mouseX, mouseY));
                layoutWidgets();  // refresh point counter + Send state
            }
            return true;
        }
        if (issuing && button == 1 && inRadar(mouseX, mouseY)) {
            // Both cancel steps convert the click to world space. A confirm only fires while the
            // cursor is still inside the armed warning's polygon.
            double[] wp = panelToWorld(mouseX, mouseY);
            // Two-step cancel: a second right-click while still over the armed warning confirms it.
            if (pendingCancelId != null && warningContainsPoint(pendingCancelId, wp[0], wp[1])) {
                WarningNetworkHandler.sendCancelWarning(pendingCancelId);
                pendingCancelId = null;
                return true;
            }
            // Arm a warning the operator may cancel (one of theirs, preferring the wizard's type) under the cursor.
            IssuedWarning target = warningToCancelAt(wp[0], wp[1]);
            if (target != null) {
                pendingCancelId = target.getWarningId();
                return true;
            }
            // Otherwise remove the last drawn polygon point.
            pendingCancelId = null;
            if (!drawnPoints.isEmpty()) {
                drawnPoints.remove(drawnPoints.size() - 1);
                layoutWidgets();  // refresh point counter + Send state
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Dropdown click handling. Returns true if the click was consumed. */
    private boolean handleDropdownClick(double mx, double my) {
        int panelBottom = top + panelH;

        // An open dropdown captures the click: pick an option, or dismiss (and, if you also hit
        // another dropdown's header, open that one).
        Dropdown open = null;
        // Only the first open dropdown is considered. Opening always closes the previous one, so
        // at most one is open.
        for (Dropdown d : dropdowns) if (d.open) { open = d; break; }
        if (open != null) {
            int opt = open.optionAt(mx, my, panelBottom);
            // Apply the choice before closing. After a Type pick the panel is rebuilt, so this
            // clears the flag on a discarded Dropdown, and the new dropdowns start closed.
            if (opt >= 0) { onDropdownSelect(open, opt); open.open = false; return true; }
            open.open = false;
            // A dismiss click that lands on another header also opens that dropdown. Any other
            // dismiss click is swallowed.
            for (Dropdown d : dropdowns) if (d != open && d.inHeader(mx, my)) { d.open = true; return true; }
            return true;  // consume the dismiss click
        }

        // Otherwise, a click on a closed dropdown header opens it.
        for (Dropdown d : dropdowns) if (d.inHeader(mx, my)) { d.open = true; return true; }
        return false;
    }

    /** Apply a dropdown choice; a Type change re-lays-out the panel since the Hazard set depends on it. */
    private void onDropdownSelect(Dropdown d, int opt) {
        if (d == dType) {
            // This relies on the dropdown's options being typeLabels(), which is built in
            // WType.values() order, so option index equals enum ordinal.
            warningType = WType.values()[opt];
            hazard = hazardsForType().get(0);
            if (!hailsForType().contains(hail)) hail = hailsForType().get(0);  // hail presets follow the type
            pendingCancelId = null;  // the cancel target depends on the type
            layoutWidgets();   // rebuild Hazard options for the new type
            return;
        }
        d.selected = opt;
        if      (d == dHazard)       hazard = d.value();
        else if (d == dSource)       source = SourceOpt.values()[opt];
        else if (d == dHailSource)   hailSource = SourceOpt.values()[opt];
        else if (d == dHail)         hail = d.value();
        else if (d == dDir)          direction = DIRECTIONS.get(opt);
        else if (d == dSpeed)        mph = SPEEDS.get(opt);
        else if (d == dDuration)     durationMin = DURATIONS.get(opt);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Zoom and pan are disabled while issuing, so the drawn points stay under the cursor where
        // they were placed.
        if (!issuing && inRadar(mouseX, mouseY) && radarView != null) {
            // 1.25 and 0.8 are reciprocals, so one notch in and one out returns to the same zoom.
            // The result is held between 1x and 8x.
            zoom = Math.max(1.0, Math.min(8.0, zoom * (scrollY > 0 ? 1.25 : 0.8)));  // 1x..8x
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!issuing && button == 0 && inRadar(mouseX, mouseY) && radarView != null) {
            // world blocks per screen pixel
            double worldPerPx = (2 * radarView.getHalfSpan()) / radarSize;
            // Subtracting the drag makes the map follow the cursor, since the view center moves
            // the opposite way.
            panX -= dragX * worldPerPx;
            panZ -= dragY * worldPerPx;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    // ── Warning issuing ───────────────────────────────────────────────────────

    /**
     * Send the authored warning to the server. The level is <em>derived</em> from the dropdowns; the drawn
     * polygon, source text, hail, wind, motion and duration go along with it.
     */
    private void sendWarning() {
        if (drawnPoints.size() < MIN_POLY_POINTS) return;

        WarningLevel level = derivedLevel();
        int windGust = derivedWindGust();
        // Only the confirmed, PDS and emergency tornado tiers count as observed.
        boolean observed = level == WarningLevel.TOR_CONFIRMED || level == WarningLevel.TOR_PDS
                || level == WarningLevel.TOR_EMERGENCY;
        // Converts minutes to ticks at 1000 ticks per 60 minutes, rounded: 15 → 250, 30 → 500, 45
        // → 750, 60 → 1000.
        int durationTicks = Math.round((durationMin / 60f) * 1000f);
        // Non-tornado warnings send an empty override.
        String hazardOverride = isTornadoType() ? hazard : "";  // tornado descriptor

        // Hail has its own source, so send it raw.
        boolean hailObserved = hailSource != SourceOpt.RADAR;

        double[] xs = new double[drawnPoints.size()], zs = new double[drawnPoints.size()];
        for (int i = 0; i < drawnPoints.size(); i++) { xs[i] = drawnPoints.get(i)[0]; zs[i] = drawnPoints.get(i)[1]; }

        // The level travels as its ordinal, so WarningLevel's constant order must match on both
        // sides. Direction is lowercased, so "Northeast" is sent as "northeast".
        WarningNetworkHandler.sendIssueWarning(new WarningNetworkHandler.IssueWarningPacket(
                pcPos, level.ordinal(), xs, zs, sourceText(source, level), observed, hail,
                windGust, direction.toLowerCase(), mph, durationTicks, hazardOverride, hailObserved));
        // Leaving issue mode clears the drawn points once the packet is sent.
        exitIssueMode();
    }

    private boolean isTornadoType() {
        return warningType == WType.TORNADO || warningType == WType.TORNADO_PDS
                || warningType == WType.TORNADO_EMERGENCY;
    }

    /** Derive the warning level from the Type/Hazard/Source dropdowns (the hail source is not considered). */
    private WarningLevel derivedLevel() {
        switch (warningType) {
            case STATEMENT:         return WarningLevel.STATEMENT;
            // Only CONFIRMED raises a plain tornado to TOR_CONFIRMED. SPOTTER stays TOR_INDICATED.
            case TORNADO:           return source == SourceOpt.CONFIRMED ? WarningLevel.TOR_CONFIRMED : WarningLevel.TOR_INDICATED;
            case TORNADO_PDS:       return WarningLevel.TOR_PDS;
            case TORNADO_EMERGENCY: return WarningLevel.TOR_EMERGENCY;
            default: {
                int wind = derivedWindGust();
                // Severe gusts map to a tier by threshold: 80 and 90 give SVR_DESTRUCTIVE, 70
                // gives SVR_PDS, and 60 or a parse fallback gives SVR_WARNING.
                if (wind >= 80) return WarningLevel.SVR_DESTRUCTIVE;
                if (wind >= 70) return WarningLevel.SVR_PDS;
                return WarningLevel.SVR_WARNING;
            }
        }
    }

    /** Gust value to send for the type: parsed from the hazard for non-tornado; 0 for tornado. */
    private int derivedWindGust() {
        if (isTornadoType()) return 0;
        // Strips every non-digit and parses what remains, so "70 mph wind gusts" gives 70. A
        // hazard with no digits leaves an empty string, which throws and falls back to 60.
        try { return Integer.parseInt(hazard.replaceAll("[^0-9]", "")); } catch (NumberFormatException e) { return 60; }
    }

    private static String sourceText(SourceOpt s, WarningLevel level) {
        // Tornado warnings use confirmation-flavored text; severe/SPS use "indicated" radar-flavored text.
        boolean tornado = level.isTornadoWarning();
        boolean observedTier = level == WarningLevel.TOR_CONFIRMED || level == WarningLevel.TOR_PDS
                || level == WarningLevel.TOR_EMERGENCY;
        return switch (s) {
            case RADAR -> tornado
                    ? (observedTier ? "Radar confirmed tornado." : "Radar indicated rotation.")
                    : "Radar indicated.";
            // Spotter and Confirmed produce the same text. Only the level separates them.
            case SPOTTER, CONFIRMED -> tornado
                    ? "Weather spotters confirmed tornado."
                    : "Trained weather spotters.";
        };
    }

    // ── Polygon geometry ──────────────────────────────────────────────────────

    /** Draw a solid line between two panel points. */
    private static void drawLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        double dx = x1 - x0, dy = y1 - y0;
        double len = Math.sqrt(dx * dx + dy * dy);
        // A near-zero length would give an undefined angle, so only a single pixel is drawn.
        if (len < 0.5) { g.fill(x0, y0, x0 + 1, y0 + 1, color); return; }
        float angle = (float) Math.atan2(dy, dx);
        g.pose().pushPose();
        // Offsets to the pixel center so the rotated strip pivots on the start pixel's middle.
        g.pose().translate(x0 + 0.5, y0 + 0.5, 0.0);
        g.pose().mulPose(Axis.ZP.rotation(angle));
        int l = (int) Math.round(len);
        // Spans -1 to 1 around the rotated axis, so the 2 px strip is centered on the line.
        g.fill(0, -1, l, 1, color);  // 2px-thick horizontal strip
        g.pose().popPose();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void removed() {
        // Releases the radar view whenever the screen goes, closed or replaced. It is nulled so
        // init or a later status reply can create a fresh one.
        if (radarView != null) { radarView.close(); radarView = null; }
        super.removed();
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
