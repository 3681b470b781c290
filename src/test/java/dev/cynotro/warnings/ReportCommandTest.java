/*
 * Tests /report on one player host. start installs QuestBridgeHooks.reportCallback, which checks
 * the reporting player's UUID and records each report as "name type stormId wind x", so tests
 * compare the hook's calls as strings. After each test, clear empties the storms, returns the
 * player to spawn, ticks and forgets the recorded reports, so nothing carries into the next test.
 */
package dev.cynotro.warnings;

import dev.cynotro.warnings.network.WarningNetworkHandler.WarningAlertPacket;
import example.Host;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** /report tornado|hail|wind, and the add-on hook each report fires. */
class ReportCommandTest {
    static final List<String> reports = new ArrayList<>();
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() {
        game = new CapturedHost();
        host = game.host;
        host.run("give pmwueas:eas_receiver");
        QuestBridgeHooks.reportCallback = (uuid, name, type, stormId, wind, x, z) -> {
            assertEquals(host.player.getUUID(), uuid);
            // x is cast to int, so a storm at 300.0 records as 300.
            reports.add(name + " " + type + " " + stormId + " " + wind + " " + (int) x);
        };
    }

    @AfterEach
    void clear() {
        host.weather.getStorms().clear();
        host.run("tp 0.5 0.5");
        host.run("tick 20");
        reports.clear();
    }

    @Test
    void tornadoIsReportedOnlyWhenLookedAtWithin512Blocks() {
        game.run("storm 71 type=0 stage=3 maxStage=3 energy=80 windspeed=120 x=300 z=0 ground=100", "tick 20");
        // Looking toward -300 0 misses the tornado. From 0 900, the storm at 300 0 is about 949
        // blocks away, beyond 512. Both attempts are refused, and no report or spotter
        // confirmation results.
        assertTrue(game.run("look -300 0", "/report tornado").contains("[chat] There is no tornado to report"));
        assertTrue(game.run("tp 0 900", "look 300 0", "/report tornado").contains("[chat] There is no tornado to report"));
        assertTrue(reports.isEmpty());
        assertFalse(StormTracker.getInstance().getStorm(71).isSpotterConfirmed());

        // From 0 0 looking at 300 0, the storm is 300 blocks away, within 512. The hook gets
        // windspeed 120 and x 300, and the storm becomes spotter confirmed.
        assertTrue(game.run("tp 0 0", "look 300 0", "/report tornado").contains("[chat] You have reported a Tornado"));
        assertEquals(List.of("Dev tornado 71 120 300"), reports);
        assertTrue(StormTracker.getInstance().getStorm(71).isSpotterConfirmed());
        assertTrue(game.run("console /report tornado").contains("[console] This command can only be used by players"));
    }

    @Test
    void hailAndWindAreReportedOnTheNearestStormAndChangeTheNextSevereText() {
        // Two storms too weak to warn; hail is reported on the nearer one only.
        game.run("storm 72 type=0 stage=1 maxStage=1 energy=10 x=300 z=0", "storm 73 type=0 stage=1 maxStage=1 energy=10 x=-450 z=0", "tick 20");
        // The first pair goes to storm 72, 300 blocks away, rather than storm 73 at 450. From 0
        // -600 both reports are refused.
        String s = game.run("/report hail", "/report wind", "tp 0 -600", "/report hail", "/report wind");
        assertTrue(s.contains("[chat] Hail size of Pea to marble successfully reported!"), s);
        // The storm has no windspeed set, so the gust reads 0 mph.
        assertTrue(s.contains("[chat] Wind gust of 0 mph reported!"), s);
        assertTrue(s.contains("[chat] There is no hail to report") && s.contains("[chat] There is no wind to report"), s);
        assertEquals(List.of("Dev hail 72 0 300", "Dev wind 72 0 300"), reports);
        assertTrue(game.run("console /report wind").contains("[console] This command can only be used by players"));

        int mark = PacketDistributor.delivered.size();
        // Raising both storms to stage 2 with energy 100 gets each a severe warning. Only storm 72
        // was reported, so only its text names spotters and observed hail.
        game.run("tp 0.5 0.5", "storm 72 stage=2 energy=100", "storm 73 stage=2 energy=100", "tick 20");
        List<WarningAlertPacket> alerts = PacketDistributor.delivered.subList(mark, PacketDistributor.delivered.size())
                .stream().filter(p -> p instanceof WarningAlertPacket).map(p -> (WarningAlertPacket) p).toList();
        assertEquals(2, alerts.size());
        for (WarningAlertPacket a : alerts) {
            assertEquals(WarningLevel.SVR_WARNING.ordinal(), a.levelOrdinal());
            boolean reported = a.stormId() == 72;
            assertEquals(reported, a.rawTemplate().contains("SOURCE...&fTrained weather spotters."), a.rawTemplate());
            assertEquals(reported, a.rawTemplate().contains("HAIL THREAT...&fOBSERVED"), a.rawTemplate());
        }
    }
}
