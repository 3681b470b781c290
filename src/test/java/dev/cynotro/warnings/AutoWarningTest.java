/*
 * Checks automatic warnings on one shared host. Each test spawns storms with host commands and
 * runs server ticks. It then reads the payloads in PacketDistributor.delivered from a mark it took
 * itself, along with the level WarningSystem holds for each storm. The mark matters because the
 * delivered list is shared by every test, so each assertion slices only from its own starting
 * index. The receiver is given once in start. clearStorms runs after every test so the next one
 * begins with no active warnings.
 */
package dev.cynotro.warnings;

import dev.cynotro.warnings.block.PCBlockEntity;
import dev.cynotro.warnings.network.WarningNetworkHandler.WarningAlertPacket;
import dev.cynotro.warnings.network.WarningNetworkHandler.WarningTemplateUpdatePacket;
import example.Host;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static dev.cynotro.warnings.WarningLevel.*;
import static org.junit.jupiter.api.Assertions.*;

/** Automatic warnings on the server tick. Each test removes its storms. */
class AutoWarningTest {
    /**
     * Gathers everything the host prints so the alert line can be searched. Nothing here ever
     * resets it.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static Host host;

    @BeforeAll
    static void start() {
        // Autoflush puts each printed line into out as soon as it is written.
        host = new Host(new PrintStream(out, true));
        // The one player holds this receiver for every test, and each later useitem toggles this
        // same item.
        host.run("give pmwueas:eas_receiver");
    }

    @AfterEach
    void clearStorms() {
        // The storm list is emptied directly, and the 20 ticks let the server tick see that and
        // cancel the warnings. The assertion fails any test whose warnings outlive their storms.
        host.weather.getStorms().clear();
        host.run("tick 20");
        assertTrue(WarningSystem.getActiveWarnings().isEmpty(), "cancelled when the storms clear");
    }

    /**
     * Returns the payloads of one class delivered from index mark on, in delivery order. A mark
     * equal to the current size gives an empty list.
     */
    static <T> List<T> since(int mark, Class<T> type) {
        List<?> d = PacketDistributor.delivered;
        return d.subList(mark, d.size()).stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Turns each alert for stormId into its level name, for example ["TOR_PDS",
     * "SVR_DESTRUCTIVE"]. A lowered warning sends a template update rather than an alert, so it
     * does not show up here.
     */
    static List<String> alertsSince(int mark, long stormId) {
        return since(mark, WarningAlertPacket.class).stream().filter(a -> a.stormId() == stormId)
                .map(a -> WarningLevel.fromOrdinal(a.levelOrdinal()).name()).toList();
    }

    /**
     * NONE means the storm has no active warning.
     */
    static WarningLevel level(long stormId) {
        return WarningSystem.getActiveWarningLevelForStorm(stormId);
    }

    @Test
    void warningsReachReceiverHoldersInsideOrNearThePolygon() {
        // Taken before any storm exists, so only this test's alerts are counted.
        int mark = PacketDistributor.delivered.size();
        host.run("storm 21 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=300 z=0 ground=100");
        // Type 1 is set with no windspeed, and the check below expects only a severe warning.
        host.run("storm 22 type=1 stage=3 maxStage=3 energy=80 x=-300 z=0");
        // Type 3 is expected to get no warning at all.
        host.run("storm 25 type=3 stage=3 x=0 z=-300");
        host.run("tick 20");
        // The list order is the send order: the tornado alert comes before the severe one.
        assertEquals(List.of("TOR_PDS", "SVR_DESTRUCTIVE"), alertsSince(mark, 21));
        assertEquals(List.of("SVR_DESTRUCTIVE"), alertsSince(mark, 22), "a squall line is never tornadic");
        assertEquals(NONE, level(25), "only storm types 0 and 1 are warned");
        assertTrue(out.toString().contains("[alert] Tornado Warning - PDS: A Tornado Warning -PDS- has been issued for your location."));

        mark = PacketDistributor.delivered.size();
        // Storm 23 is still warned while the receiver is off, as checked below, but it must send
        // no alert.
        host.run("useitem"); // receiver off
        host.run("storm 23 type=0 stage=3 maxStage=3 energy=80 windspeed=50 x=0 z=300");
        host.run("tick 20");
        host.run("useitem"); // back on
        // Storm 24 sits at 0 0 while the player is about 8500 blocks away. The player is sent back
        // to spawn afterwards for the later tests.
        host.run("tp 6000 6000");
        host.run("storm 24 type=0 stage=3 maxStage=3 energy=80 windspeed=50 x=0 z=0");
        host.run("tick 20");
        host.run("tp 0.5 0.5");
        assertEquals(TOR_CONFIRMED, level(23));
        assertEquals(TOR_CONFIRMED, level(24));
        // One mark covers both storms: neither the disabled receiver nor the distant player may
        // receive an alert.
        assertTrue(since(mark, WarningAlertPacket.class).isEmpty(), "no alert without an enabled receiver or far away");
    }

    @Test
    void upgradeWaitsForTheCooldownAndDowngradeUpdatesInPlace() throws InterruptedException {
        // The cooldown is cut to 5 seconds so Thread.sleep(5100) can wait it out. It is set back
        // to 30 at the end of this test.
        Config.UPGRADE_COOLDOWN_SECONDS.set(5);
        int mark = PacketDistributor.delivered.size();
        host.run("storm 31 type=0 stage=3 maxStage=3 energy=80 windspeed=50 x=300 z=0");
        host.run("tick 20");
        host.run("storm 31 windspeed=120");
        host.run("tick 20");
        // After both ticks, storm 31 has alerted only TOR_CONFIRMED and SVR_PDS. The raise to
        // windspeed 120 has not yet produced a higher tornado level.
        assertEquals(List.of("TOR_CONFIRMED", "SVR_PDS"), alertsSince(mark, 31));
        assertEquals(TOR_CONFIRMED, level(31), "held by the upgrade cooldown");

        // 5.1 seconds of wall time passes the 5-second cooldown, so the next tick applies the
        // upgrade as two new alerts.
        Thread.sleep(5100);
        host.run("tick 20");
        assertEquals(List.of("TOR_CONFIRMED", "SVR_PDS", "TOR_PDS", "SVR_DESTRUCTIVE"), alertsSince(mark, 31));
        // Keeps the upgraded tornado warning's id to prove that the later downgrade edits this
        // warning instead of replacing it.
        long torId = WarningSystem.getActiveWarnings().stream().filter(w -> w.getLevel() == TOR_PDS).findFirst().orElseThrow().getWarningId();

        mark = PacketDistributor.delivered.size();
        host.run("storm 31 windspeed=50");
        host.run("tick 20");
        // Dropping back to windspeed 50 within 5 seconds of the upgrade leaves the level
        // unchanged.
        assertEquals(TOR_PDS, level(31), "a downgrade inside the cooldown keeps the level");
        Thread.sleep(5100);
        host.run("tick 20");
        assertEquals(TOR_CONFIRMED, level(31));
        IssuedWarning tor = WarningSystem.getActiveWarnings().stream().filter(w -> w.getLevel().isTornadoWarning()).findFirst().orElseThrow();
        assertEquals(torId, tor.getWarningId(), "lowered in place, same warning");
        assertTrue(alertsSince(mark, 31).isEmpty());
        // The update is found by the id string storm_31_TOR_PDS even though the warning's level is
        // now TOR_CONFIRMED. Its text switches to the confirmed wording.
        WarningTemplateUpdatePacket update = since(mark, WarningTemplateUpdatePacket.class).stream()
                .filter(u -> u.warningId().equals("storm_31_TOR_PDS")).findFirst().orElseThrow();
        assertTrue(update.rawTemplate().contains("a confirmed tornado was located near"), update.rawTemplate());
        // Puts back 30, the value LoadTest finds written in the freshly created config.
        Config.UPGRADE_COOLDOWN_SECONDS.set(30);
    }

    @Test
    void warningsExpireBelowCriteriaAndByTime() {
        host.run("storm 41 type=0 stage=3 maxStage=3 energy=80 windspeed=50 x=300 z=0");
        host.run("storm 42 type=0 stage=3 maxStage=3 energy=80 windspeed=50 x=-300 z=0");
        host.run("tick 20");
        // Stage 2 takes storm 41 below the criteria without removing it, while storm 42 is marked
        // dead.
        host.run("storm 41 stage=2");
        host.run("storm 42 dead=true");
        host.run("tick 20");
        assertEquals(NONE, level(42), "a dead storm's warnings are cancelled");
        assertEquals(TOR_CONFIRMED, level(41), "below criteria, not yet expired");
        // After 20 + 240 = 260 ticks below criteria, the tornado warning still stands. The next 20
        // ticks take it past expiry, leaving the severe warning as the storm's level.
        host.run("tick 240");
        assertEquals(TOR_CONFIRMED, level(41));
        host.run("tick 20");
        assertEquals(SVR_PDS, level(41), "the tornado warning expired 250 ticks below criteria");

        int mark = PacketDistributor.delivered.size();
        // Only storm 41's severe warning should be active at this point, so the first element is
        // that warning.
        long svrId = WarningSystem.getActiveWarnings().iterator().next().getWarningId();
        // Runs the full default duration plus 20 ticks so the severe warning times out. Storm 41
        // still meets the severe criteria, so a new SVR_WARNING with a fresh id is issued, and it
        // is the only alert since mark.
        host.run("tick " + (IssuedWarning.DEFAULT_DURATION_TICKS + 20));
        assertNotEquals(svrId, WarningSystem.getActiveWarnings().iterator().next().getWarningId(), "expired and issued anew");
        assertEquals(List.of("SVR_WARNING"), alertsSince(mark, 41));
    }

    @Test
    void withAnOperationalConsoleOnlyStormsCoveredByAnAutomaticConsoleAreWarned() {
        // A radar and a console are placed a few blocks apart. The 60 ticks let the server pick
        // them up before any storm exists.
        host.run("setblock 3 64 6 pmweather:radar");
        host.run("setblock 3 64 3 pmwueas:pc");
        host.run("tick 60");
        host.run("storm 51 type=0 stage=3 maxStage=3 energy=80 windspeed=50 x=300 z=0");
        host.run("storm 52 type=0 stage=3 maxStage=3 energy=80 windspeed=50 x=2600 z=0");
        host.run("tick 20");
        // A console with automatic warnings off keeps automatic warnings from being issued, even
        // for a storm 300 blocks away.
        assertEquals(NONE, level(51), "the console is not automatic");

        PCBlockEntity pc = (PCBlockEntity) host.level.getBlockEntity(new BlockPos(3, 64, 3));
        // Once auto is on, storm 51 at 300 blocks is warned, but storm 52 at 2600 blocks is
        // outside the coverage.
        pc.setAutoWarnings(true);
        host.run("tick 20");
        assertEquals(TOR_CONFIRMED, level(51));
        assertEquals(NONE, level(52), "beyond the coverage range");

        pc.setAutoWarnings(false);
        // No tick runs in between: turning auto off clears the warnings right away.
        assertEquals(NONE, level(51), "automatic warnings no console covers are cleared");

        // Breaking both blocks removes the console, so nothing gates automatic warnings any more
        // and even storm 52 is warned.
        host.run("break 3 64 3");
        host.run("break 3 64 6");
        host.run("tick 20");
        assertEquals(TOR_CONFIRMED, level(51), "no console: every storm is warned");
        assertEquals(TOR_CONFIRMED, level(52));
    }
}
