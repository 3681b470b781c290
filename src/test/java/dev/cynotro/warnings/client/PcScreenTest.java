/*
 * Exercises the PC console's screen with the host built with the radar add-on. It covers drawing
 * and sending a polygon warning, toggling auto warnings, cancelling with two right-clicks, picking
 * a colour table, mapping status packets to the screen text, and the server's feedback for refused
 * requests. Set-up places a radar at (3,64,0) and a console at (1,64,0), and sets the manual
 * cooldown to 0 so repeated issues go through. Tests find the warnings they added by diffing
 * active ids before and after. Each test closes the screen with key 256 (GLFW's Escape) so the
 * next starts with none open.
 */
package dev.cynotro.warnings.client;

import dev.cynotro.radar.config.ColorTablePreset;
import dev.cynotro.radar.config.RadarColorConfig;
import dev.cynotro.warnings.Config;
import dev.cynotro.warnings.IssuedWarning;
import dev.cynotro.warnings.WarningLevel;
import dev.cynotro.warnings.WarningSystem;
import dev.cynotro.warnings.block.PCBlockEntity;
import dev.cynotro.warnings.network.WarningNetworkHandler;
import dev.cynotro.warnings.network.WarningNetworkHandler.IssueFeedbackPacket;
import dev.cynotro.warnings.network.WarningNetworkHandler.IssueWarningPacket;
import dev.cynotro.warnings.CapturedHost;
import example.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The PC console's screen, with the radar add-on installed. */
class PcScreenTest {
    static final BlockPos PC = new BlockPos(1, 64, 0), RADAR = new BlockPos(3, 64, 0);
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() {
        game = new CapturedHost("pmwure");
        host = game.host;
        Config.MANUAL_WARNING_COOLDOWN_SECONDS.set(0);
        game.run("op 2", "give pmwueas:eas_receiver", "setblock 3 64 0 pmweather:radar", "setblock 1 64 0 pmwueas:pc", "tick 20");
    }

    /**
     * Client handlers and screen code run on the logical client, so the tests call them through
     * this.
     */
    static void client(Runnable task) {
        EffectiveSide.runAs(LogicalSide.CLIENT, task);
    }

    /**
     * Builds a fresh set on each call, so a caller can subtract one snapshot from another.
     */
    static Set<Long> warningIds() {
        Set<Long> ids = new HashSet<>();
        for (IssuedWarning w : WarningSystem.getActiveWarnings()) ids.add(w.getWarningId());
        return ids;
    }

    @Test
    void drawsSendsAndCancelsAPolygonWarning() {
        Set<Long> before = warningIds();
        // The four clicked corners form a 16 by 16 square on screen; its centre (108,136) is used
        // later for the right-clicks.
        int[][] points = {{100, 128}, {116, 128}, {116, 144}, {100, 144}};
        // No screen printed before the clicks: the host draws a frame before each input, as the game does.
        String s = game.run("use 1 64 0", "click Issue", "mouse 100 128", "mouse 116 128", "mouse 116 144",
                "mouse 100 144", "click Send");
        // One run must show the screen opening, the chat alert and the warning tone.
        assertTrue(s.contains("[screen] opened PCScreen") && s.contains("[alert] Severe Thunderstorm Warning")
                && s.contains("[sound] pmwueas:warning_tone"), s);
        Set<Long> added = warningIds();
        added.removeAll(before);
        // Exactly one new id proves Send issued a single warning.
        assertEquals(1, added.size());

        game.run("tick 20");   // the warnings sync reaches the client: the polygon is drawn in its level's colour
        // This GuiGraphics records each draw in drawn, and the mouse is placed off the screen.
        GuiGraphics g = new GuiGraphics();
        client(() -> host.mc.screen.render(g, -1, -1, 0));
        // Drawn colours are ARGB, so the level's RGB colour is given full alpha: 0xFF0000 would
        // become 0xFFFF0000.
        int colour = 0xFF000000 | WarningLevel.SVR_WARNING.getColor();
        // A corner counts when either end of a line in that colour lies within one pixel of it,
        // allowing for rounding between world and screen coordinates.
        for (int[] p : points) {   // where the clicks were
            assertTrue(g.drawn.stream().anyMatch(d -> d.kind().equals("line") && d.color() == colour
                    && (Math.abs(d.x0() - p[0]) <= 1 && Math.abs(d.y0() - p[1]) <= 1
                    || Math.abs(d.x1() - p[0]) <= 1 && Math.abs(d.y1() - p[1]) <= 1)), p[0] + "," + p[1]);
        }

        s = game.run("screen");
        assertTrue(s.contains(" REF") && s.contains(" VEL") && s.contains("Radar: Synced")
                && s.contains("[Auto Warnings: OFF]"), s);
        game.run("click Auto");
        // The toggle must reach the server's block entity, not only the button label.
        assertTrue(((PCBlockEntity) host.level.getBlockEntity(PC)).isAutoWarnings());

        // Button 1 is the right button. The first right-click inside the polygon at its centre
        // only arms the cancel and shows the prompt; the second one cancels.
        s = game.run("click Issue", "mouse 108 136 1", "screen");
        assertTrue(s.contains("Right-Click again to cancel warning."), s);
        game.run("mouse 108 136 1");
        // The cancelled id must no longer be among the active warnings.
        assertFalse(warningIds().containsAll(added));
        game.run("key 256");
    }

    @Test
    void productsAndColourTablesWithTheRadarAddOn() {
        game.run("use 1 64 0", "screen", "mouse 130 36");   // the CC cell
        String s = game.run("mouse 100 24", "screen");       // opens the colour tables
        assertTrue(s.contains("ffefffe0 CC") && s.contains("NWS Classic"), s);
        game.run("mouse 100 46", "key 256");                 // picks the second preset
        assertEquals(ColorTablePreset.NWS, RadarColorConfig.getCurrentPreset());
        assertEquals(0x02FD02, ReProducts.reflectivity(20f, 0));
        // The current preset is static state, so the default is put back for the other tests.
        RadarColorConfig.setCurrentPreset(ColorTablePreset.PMWEATHER_DEFAULT);
    }

    @Test
    void statusMapsToTheScreenWithZeroRadarAsNone() {
        // This class never places a console here, so the screen is opened from the packet handler
        // alone.
        BlockPos pc = new BlockPos(50, 64, 50);
        // BlockPos.ZERO as the radar position is shown as no radar, and the auto-warnings button
        // is hidden.
        client(() -> ClientNetworkHandlers.handleOpenPcScreen(pc, false, BlockPos.ZERO, false, true, true, false));
        String s = game.run("screen");
        assertTrue(s.contains("OFFLINE — NO RADAR") && s.contains("Radar: N/A") && !s.contains("[Auto"), s);

        client(() -> ClientNetworkHandlers.handlePcStatus(new BlockPos(9, 9, 9), true, RADAR, true, true, true, false));
        assertTrue(game.run("screen").contains("OFFLINE — NO RADAR"));   // another console's status

        // A status for this console with a radar, but with the fourth argument false: the screen
        // asks for a WSR-88D and still hides auto warnings.
        client(() -> ClientNetworkHandlers.handlePcStatus(pc, true, RADAR, false, true, true, true));
        s = game.run("screen");
        assertTrue(s.contains("OFFLINE — WSR-88D REQUIRED") && s.contains("WSR-88D: required") && !s.contains("[Auto"), s);

        // Compared with the status above, the fourth and sixth arguments flip. The screen goes
        // online with the radar products and auto warnings ON, but without the Issue Warning
        // button.
        client(() -> ClientNetworkHandlers.handlePcStatus(pc, true, RADAR, true, true, false, true));
        s = game.run("screen");
        assertTrue(s.contains("WSR-88D: valid") && s.contains("[Auto Warnings: ON]") && s.contains(" REF")
                && !s.contains("OFFLINE") && !s.contains("Issue Warning"), s);

        // Dropping back to no radar brings back the offline text.
        client(() -> ClientNetworkHandlers.handlePcStatus(pc, false, BlockPos.ZERO, false, true, true, false));
        assertTrue(game.run("screen").contains("OFFLINE — NO RADAR"));
        game.run("key 256");
    }

    /**
     * Sends an issue-warning packet from the client for pc, with the polygon given as x,z pairs.
     * It returns the message of the last IssueFeedbackPacket delivered while it ran, or null if
     * none was. from marks where the delivered list stood, so earlier feedback is ignored. n is
     * half the argument count: feedback(PC, 0, 0, 10, 0) sends the two points (0,0) and (10,0),
     * and an odd last value is dropped.
     */
    static String feedback(BlockPos pc, double... xz) {
        int n = xz.length / 2, from = PacketDistributor.delivered.size();
        double[] xs = new double[n], zs = new double[n];
        for (int i = 0; i < n; i++) { xs[i] = xz[2 * i]; zs[i] = xz[2 * i + 1]; }
        client(() -> WarningNetworkHandler.sendIssueWarning(new IssueWarningPacket(pc, WarningLevel.SVR_WARNING.ordinal(),
                xs, zs, "Radar indicated.", false, "1.00\"", 60, "east", 30, 500, "", false)));
        String msg = null;
        for (var p : PacketDistributor.delivered.subList(from, PacketDistributor.delivered.size())) {
            if (p instanceof IssueFeedbackPacket f) msg = f.message();
        }
        return msg;
    }

    @Test
    void issueFeedbackPaths() {
        // A square from 1000 to 1200 on both axes, so the shape is valid and each refusal below
        // comes from another check.
        double[] far = {1000, 1000, 1200, 1000, 1200, 1200, 1000, 1200};
        game.run("use 1 64 0");
        assertTrue(feedback(PC, 0, 0, 10, 0).contains("Draw at least 3 points"));
        // The same refusal text also appears on the open screen.
        assertTrue(game.run("screen").contains("Draw at least 3 points"));

        Config.ALLOW_MANUAL_WARNINGS.set(false);
        assertTrue(feedback(PC, far).contains("Manual warnings are disabled"));
        Config.ALLOW_MANUAL_WARNINGS.set(true);
        // At op level 0 the request is refused for permission. Back at level 2, but teleported to
        // 100,100, it is refused for distance.
        game.run("op 0");
        assertTrue(feedback(PC, far).contains("don't have permission"));
        game.run("op 2", "tp 100 100");
        assertTrue(feedback(PC, far).contains("Step up to the console"));
        game.run("tp 0.5 0.5", "setblock 500 64 500 pmwueas:pc");
        // A console placed just now at 500,64,500 answers that it is offline.
        assertTrue(feedback(new BlockPos(500, 64, 500), far).contains("console is offline"));

        Set<Long> before = warningIds();
        // No feedback means the request went through, and exactly one new id confirms it.
        assertNull(feedback(PC, far));
        Set<Long> added = warningIds();
        added.removeAll(before);
        assertEquals(1, added.size());
        // An hour-long cooldown makes the very next request fail; the cooldown is set back to 0
        // for the other tests.
        Config.MANUAL_WARNING_COOLDOWN_SECONDS.set(3600);
        assertTrue(feedback(PC, far).contains("On cooldown"));
        Config.MANUAL_WARNING_COOLDOWN_SECONDS.set(0);
        // Removes the warning this test added before closing the screen.
        WarningSystem.cancelIssuedWarning(added.iterator().next(), host.player);
        game.run("key 256");
    }
}
