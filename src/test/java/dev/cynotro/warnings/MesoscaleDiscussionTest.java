package dev.cynotro.warnings;

import dev.cynotro.warnings.network.WarningNetworkHandler.MesoscaleDiscussionPacket;
import example.Host;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** MDs and the Watches that follow them, with the forecast add-on installed; each test plays days of its own. */
class MesoscaleDiscussionTest {
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static Host host;
    static long day = 0;

    @BeforeAll
    static void start() {
        host = new Host(new PrintStream(out, true), "pmwuao");
        host.run("op 2");
        host.run("give pmwueas:eas_receiver");
        host.run("ao peak 9000");
    }

    /** Runs the lines and returns what they printed. */
    static String run(String... lines) {
        int from = out.toString().length();
        for (String line : lines) host.run(line);
        return out.toString().substring(from);
    }

    /** Sets the day-1 risk, crosses the next midnight re-arm (day time 18000) and returns the start of the day after. */
    static long nextDay(String risk) {
        day++;
        run("ao risk " + risk, "time " + (day * 24000 - 6100), "tick 200");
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
        String before = run("time " + (d + 4900), "tick 100", "/storms");
        assertTrue(before.contains("MD: scheduled"), before);
        assertTrue(sentIds(from).isEmpty());
        String after = run("tick 2100", "/storms");
        assertEquals(1, sentIds(from).stream().filter(id -> id.startsWith("md_")).count(), after);
        long issued = MesoscaleDiscussionManager.issuedDayTime() - d;
        assertTrue(issued >= 5000 && issued <= 6020, "issued at " + issued); // peak 9000 minus a 3000-4000 lead
        assertTrue(after.contains("MD: issued") && after.contains("(watch prob 40%)"), after);
    }

    @Test
    void noMdBelowMrglOrWithoutAReceiverInTheWindow() {
        long d = nextDay("TSTM");
        int from = PacketDistributor.delivered.size();
        String tstm = run("time " + (d + 4900), "tick 2200", "/storms");
        assertTrue(tstm.contains("MD: none scheduled today"), tstm);
        d = nextDay("ENH");
        run("useitem", "time " + (d + 4900), "tick 2200", "useitem", "tick 100");
        assertTrue(sentIds(from).isEmpty(), sentIds(from).toString());
        assertFalse(MesoscaleDiscussionManager.hasActiveDiscussion());
    }

    @Test
    void midnightReArmClearsTheDayAndTheNextDayGetsItsOwnMd() {
        long d = nextDay("MRGL");
        run("time " + (d + 4900), "tick 2200");
        assertTrue(MesoscaleDiscussionManager.hasActiveDiscussion());
        int from = PacketDistributor.delivered.size();
        run("time " + (d + 17900), "tick 200");
        assertFalse(MesoscaleDiscussionManager.hasActiveDiscussion());
        assertEquals(-1L, MesoscaleDiscussionManager.issuedDayTime());
        assertNull(WatchManager.activeWatchType());
        run("time " + (d + 24000 + 4900), "tick 1200");
        assertEquals(1, sentIds(from).stream().filter(id -> id.startsWith("md_")).count());
        day++;
    }

    @Test
    void watchFollowsTheMdAtItsValidEndAndBothAreResentOnLogin() {
        List<String> ids = List.of();
        // HIGH drafts 95%: a day seldom passes without a Watch, eight in a row practically never.
        for (int i = 0; i < 8 && WatchManager.activeWatchType() == null; i++) {
            long d = nextDay("HIGH");
            run("time " + (d + 4900), "tick 1200");
            assertTrue(MesoscaleDiscussionManager.hasActiveDiscussion());
            assertNull(WatchManager.activeWatchType()); // not before the MD's valid end (peak - 2000)
            int from = PacketDistributor.delivered.size();
            run("tick 1000");
            ids = sentIds(from);
        }
        assertEquals(WatchManager.WatchType.PDS_TORNADO, WatchManager.activeWatchType());
        assertEquals(1, ids.size());
        String storms = run("/storms");
        assertTrue(storms.contains("Watch: PDS_TORNADO active"), storms);
        int from = PacketDistributor.delivered.size();
        run("relog");
        List<String> resent = sentIds(from);
        assertEquals(2, resent.size(), resent.toString());
        assertTrue(resent.get(0).startsWith("md_") && resent.get(1).equals(ids.get(0)), resent.toString());
        run("time " + (day * 24000 + 17900), "tick 200");
        assertNull(WatchManager.activeWatchType());
    }
}
