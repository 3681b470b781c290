/*
 * Tests watch behaviour with no forecast add-on installed, and the pure mapping from a probability
 * to a watch bucket, a type and its text.
 */
package dev.cynotro.warnings;

import dev.cynotro.warnings.WatchManager.WatchType;
import dev.cynotro.warnings.network.WarningNetworkHandler.MesoscaleDiscussionPacket;
import example.Host;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Watch rules. This class's game runs WITHOUT the forecast add-on (the Watch issued from an MD, its
 * re-send on login and its expiry run with the add-on in MesoscaleDiscussionTest).
 */
class WatchTest {
    /**
     * One buffer collects all output for the class, so assertions search everything printed so
     * far.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static Host host;

    @BeforeAll
    static void start() {
        host = new Host(new PrintStream(out, true));
    }

    @Test
    void withoutTheAddonStormsSaysNotInstalledAndNothingIsIssued() {
        host.run("op 2");
        host.run("give pmwueas:eas_receiver");
        // The game advances 4000 ticks, so that any forecast-driven discussion or watch would have
        // had time to appear.
        host.run("time 4000");
        host.run("tick 4000");
        host.run("/storms");
        assertTrue(out.toString().contains("Forecast: not installed"), out.toString());
        // The delivered list is shared and static, so no test in this class may have sent a
        // mesoscale discussion.
        assertTrue(PacketDistributor.delivered.stream().noneMatch(p -> p instanceof MesoscaleDiscussionPacket));
        assertNull(WatchManager.activeWatchType());
    }

    @Test
    void theProbabilityBucketGivesTheWatchTypeThatItsTextIssues() {
        // Probabilities 20 and 40 map to a severe thunderstorm watch, 60 and 80 to a tornado
        // watch, and 95 to a PDS tornado watch.
        int[] probability = {20, 40, 60, 80, 95};
        WatchType[] type = {WatchType.SEVERE_THUNDERSTORM, WatchType.SEVERE_THUNDERSTORM, WatchType.TORNADO,
                WatchType.TORNADO, WatchType.PDS_TORNADO};
        for (int i = 0; i < probability.length; i++) {
            WatchType t = WatchType.forBucket(Watch.bucketFor(probability[i]));
            assertEquals(type[i], t, "probability " + probability[i]);
            // The text must carry the given expiry time in place of the "<expire>" placeholder.
            // Only the PDS type may contain the dangerous-situation wording.
            String text = Watch.build(probability[i], "12:00 AM");
            assertTrue(text.contains(t == WatchType.SEVERE_THUNDERSTORM ? "Severe Thunderstorm Watch" : "* Tornado Watch"), text);
            assertEquals(t == WatchType.PDS_TORNADO, text.contains("PARTICULARLY DANGEROUS SITUATION"), text);
            assertTrue(text.contains("until 12:00 AM") && !text.contains("<expire>"), text);
        }
    }
}
