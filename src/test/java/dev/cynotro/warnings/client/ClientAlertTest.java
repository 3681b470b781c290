/*
 * Tests the client side of alerts. It checks the warning tone volume, the HUD title and its
 * colour, the bell for statements, template updates matched by warning id, mesoscale discussions
 * on the HUD, and the detail screen. All run on one CapturedHost whose player is an operator
 * holding a receiver.
 */
package dev.cynotro.warnings.client;

import dev.cynotro.warnings.Config;
import dev.cynotro.warnings.WarningLevel;
import dev.cynotro.warnings.network.WarningNetworkHandler;
import dev.cynotro.warnings.network.WarningNetworkHandler.WarningAlertPacket;
import dev.cynotro.warnings.CapturedHost;
import example.Host;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Alerts on the client: sound, HUD overlay, template updates, MDs and the detail screen. */
class ClientAlertTest {
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() {
        game = new CapturedHost();
        host = game.host;
        // Setting the cooldown to 0 lets manual warnings be issued back to back across tests.
        Config.MANUAL_WARNING_COOLDOWN_SECONDS.set(0);
        game.run("op 2", "give pmwueas:eas_receiver");
    }

    /**
     * Scans the shared delivered list and returns the most recent WarningAlertPacket, or null if
     * there is none.
     */
    static WarningAlertPacket lastAlert() {
        WarningAlertPacket last = null;
        for (var p : PacketDistributor.delivered) if (p instanceof WarningAlertPacket a) last = a;
        return last;
    }

    @Test
    void automaticWarningPlaysToneAtConfiguredVolumeAndShowsOnHud() {
        // The volume is set to 0.5 only for this storm and restored afterwards, and the sound line
        // must report 0.5.
        Config.EAS_ALERT_VOLUME.set(0.5);
        String s = game.run("storm 7 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=300 z=0", "tick 40");
        game.run("nostorm 7", "tick 20");
        Config.EAS_ALERT_VOLUME.set(1.0);
        assertTrue(s.contains("[alert] Tornado Warning") && s.contains("[sound] pmwueas:warning_tone volume 0.5"), s);
        WarningAlertPacket alert = lastAlert();
        String hud = game.run("screen");
        // The HUD prints its colour as eight lower-case hex digits with alpha forced to ff. For
        // example, a colour of 0xFF0000 becomes "ffff0000".
        String title = String.format("%08x %s", 0xFF000000 | alert.color(), WarningLevel.fromOrdinal(alert.levelOrdinal()).getDisplayName());
        assertTrue(hud.contains(title), hud);
    }

    @Test
    void statementRingsTheBell() {
        String s = game.run("/pmwueas issue sps");
        assertTrue(s.contains("[sound] minecraft:block.bell.use volume 1.0"), s);
    }

    @Test
    void templateUpdateMdAndDetailScreen() {
        game.run("/pmwueas issue svr");
        String id = lastAlert().warningId();
        // An update for an unknown id must be ignored. Only the update whose id matches the latest
        // alert may replace its HUD text.
        WarningNetworkHandler.sendWarningTemplateUpdate(host.player, "other_id", "&cOTHER TEXT");
        WarningNetworkHandler.sendWarningTemplateUpdate(host.player, id, "&eUPDATED TEXT");
        String hud = game.run("screen");
        assertTrue(hud.contains("UPDATED TEXT") && !hud.contains("OTHER TEXT"), hud);

        // runAs marks the call as client-side so the detail screen can open, and it must show the
        // updated text.
        EffectiveSide.runAs(LogicalSide.CLIENT, () -> ClientWarningHandler.openWarningDetailScreen(id));
        assertInstanceOf(TooltipWarningScreen.class, host.mc.screen);
        assertTrue(game.run("screen").contains("UPDATED TEXT"));
        game.run("key 256");

        WarningNetworkHandler.sendMesoscaleDiscussion(host.player, "md_1", "Mesoscale Discussion 1", "&7Severe potential rising", 0x3399FF);
        hud = game.run("screen");
        // The headline's colour 0x3399FF is shown with alpha ff. The discussion text must appear
        // after the headline, without its "&7" formatting code.
        int headline = hud.indexOf("ff3399ff Mesoscale Discussion 1"), text = hud.indexOf("Severe potential rising");
        assertTrue(headline >= 0 && text > headline, hud);
    }
}
