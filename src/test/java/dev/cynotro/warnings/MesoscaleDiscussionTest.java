/*
 * Plays in-game days on one host with the "pmwuao" add-on. Each test calls nextDay to set the risk
 * and cross a midnight re-arm, then sets a time inside that day's window and ticks until a
 * discussion or Watch is sent. The static day counter only grows across tests, so no two tests
 * reuse a day. sentIds slices PacketDistributor.delivered from a mark to see only the current
 * step's payloads. The peak of 9000 set in start fixes where each day's window falls.
 */
package dev.cynotro.warnings;

import dev.cynotro.warnings.network.WarningNetworkHandler.MesoscaleDiscussionPacket;
import example.Host;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** MDs and the Watches that follow them, with the forecast add-on installed; each test plays days of its own. */
class MesoscaleDiscussionTest {
    static Host host;
    static CapturedHost game;
    static long day = 0;

    @BeforeAll
    static void start() {
        game = new CapturedHost("pmwuao");
        host = game.host;
        host.run("op 2");
        host.run("give pmwueas:eas_receiver");
        host.run("ao peak 9000");
    }

    /** Sets the day-1 risk, crosses the next midnight re-arm (day time 18000) and returns the start of the day after. */
    static long nextDay(String risk) {
        day++;
        // On the first call, day becomes 1 and the time is set to 24000 - 6100 = 17900, just
        // before the re-arm at day time 18000. The 200 ticks carry it past the re-arm, and the
        // method returns 24000.
        game.run("ao risk " + risk, "time " + (day * 24000 - 6100), "tick 200");
        return day * 24000;
    }

    /** Ids of the MD/Watch payloads delivered from index {@code from} on. */
    static List<String> sentIds(int from) {
        List<?> d = PacketDistributor.delivered;
        return d.subList(from, d.size()).stream().filter(p -> p instanceof MesoscaleDiscussionPacket)
                .map(p -> ((MesoscaleDiscussionPacket) p).warningId()).toList();
    }

    @Test
    void mdReachesTheReceiverHolderOnceInsideTheWindow() {
        long d = nextDay("SLGT");
        int from = PacketDistributor.delivered.size();
        // Day start + 4900, plus 100 ticks, reaches 5000, before the discussion is issued. /storms
        // shows it as scheduled and nothing has been sent.
        String before = game.run("time " + (d + 4900), "tick 100", "/storms");
        assertTrue(before.contains("MD: scheduled"), before);
        assertTrue(sentIds(from).isEmpty());
        String after = game.run("tick 2100", "/storms");
        assertEquals(1, sentIds(from).stream().filter(id -> id.startsWith("md_")).count(), after);
        long issued = MesoscaleDiscussionManager.issuedDayTime() - d;
        // The comment gives the range: 9000 minus a 3000 to 4000 lead is 5000 to 6000. The upper
        // bound allows 20 ticks more.
        assertTrue(issued >= 5000 && issued <= 6020, "issued at " + issued); // peak 9000 minus a 3000-4000 lead
        assertTrue(after.contains("MD: issued") && after.contains("(watch prob 40%)"), after);
    }

    @Test
    void noMdBelowMrglOrWithoutAReceiverInTheWindow() {
        long d = nextDay("TSTM");
        int from = PacketDistributor.delivered.size();
        // A TSTM day schedules no discussion at all.
        String tstm = game.run("time " + (d + 4900), "tick 2200", "/storms");
        assertTrue(tstm.contains("MD: none scheduled today"), tstm);
        d = nextDay("ENH");
        // The receiver is off for the whole 2200-tick window and only comes back on afterwards.
        // Nothing is sent late, and no discussion is active.
        game.run("useitem", "time " + (d + 4900), "tick 2200", "useitem", "tick 100");
        assertTrue(sentIds(from).isEmpty(), sentIds(from).toString());
        assertFalse(MesoscaleDiscussionManager.hasActiveDiscussion());
    }

    @Test
    void midnightReArmClearsTheDayAndTheNextDayGetsItsOwnMd() {
        long d = nextDay("MRGL");
        game.run("time " + (d + 4900), "tick 2200");
        assertTrue(MesoscaleDiscussionManager.hasActiveDiscussion());
        int from = PacketDistributor.delivered.size();
        // Day time 17900 plus 200 ticks crosses the 18000 re-arm. That clears the discussion,
        // resets issuedDayTime to -1 and leaves no Watch.
        game.run("time " + (d + 17900), "tick 200");
        assertFalse(MesoscaleDiscussionManager.hasActiveDiscussion());
        assertEquals(-1L, MesoscaleDiscussionManager.issuedDayTime());
        assertNull(WatchManager.activeWatchType());
        // The next day's window, reached by setting the time directly, gets its own discussion.
        game.run("time " + (d + 24000 + 4900), "tick 1200");
        assertEquals(1, sentIds(from).stream().filter(id -> id.startsWith("md_")).count());
        // This test moved one day past what nextDay counted. Without this line the next nextDay
        // call would set a time earlier than this test already reached.
        day++;
    }

    @Test
    void watchFollowsTheMdAtItsValidEndAndBothAreResentOnLogin() {
        List<String> ids = List.of();
        // HIGH drafts 95%: a day seldom passes without a Watch, eight in a row practically never.
        for (int i = 0; i < 8 && WatchManager.activeWatchType() == null; i++) {
            long d = nextDay("HIGH");
            // Day start + 4900 + 1200 = 6100 is after the discussion is issued but before its
            // valid end at 7000.
            game.run("time " + (d + 4900), "tick 1200");
            assertTrue(MesoscaleDiscussionManager.hasActiveDiscussion());
            assertNull(WatchManager.activeWatchType()); // not before the MD's valid end (peak - 2000)
            int from = PacketDistributor.delivered.size();
            // 1000 more ticks reach 7100, past 7000, so ids holds the payload sent on this last
            // day.
            game.run("tick 1000");
            ids = sentIds(from);
        }
        assertEquals(WatchManager.WatchType.PDS_TORNADO, WatchManager.activeWatchType());
        assertEquals(1, ids.size());
        String storms = game.run("/storms");
        assertTrue(storms.contains("Watch: PDS_TORNADO active"), storms);
        int from = PacketDistributor.delivered.size();
        // On login, both payloads are sent again in order: the discussion first, then the Watch
        // with its original id.
        game.run("relog");
        List<String> resent = sentIds(from);
        assertEquals(2, resent.size(), resent.toString());
        assertTrue(resent.get(0).startsWith("md_") && resent.get(1).equals(ids.get(0)), resent.toString());
        // day * 24000 + 17900 is the current day's time just before the re-arm. The 200 ticks
        // cross it and clear the Watch.
        game.run("time " + (day * 24000 + 17900), "tick 200");
        assertNull(WatchManager.activeWatchType());
    }
}
