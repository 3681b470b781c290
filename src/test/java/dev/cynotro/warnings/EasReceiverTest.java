/*
 * Checks that the receiver's on/off state gates what reaches the player: alerts, template updates
 * and mesoscale discussion payloads. All tests share one host built with the "pmwuao" add-on and
 * one receiver. Each test presses useitem an even number of times, so every test leaves the
 * receiver enabled whatever order the tests run in.
 */
package dev.cynotro.warnings;

import dev.cynotro.warnings.network.WarningNetworkHandler.MesoscaleDiscussionPacket;
import dev.cynotro.warnings.network.WarningNetworkHandler.WarningTemplateUpdatePacket;
import example.Host;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EasReceiverTest {
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() {
        game = new CapturedHost("pmwuao");
        host = game.host;
        host.run("give pmwueas:eas_receiver");
    }

    /**
     * Counts the payloads of one class delivered from index from on.
     */
    private static long delivered(Class<?> type, int from) {
        return PacketDistributor.delivered.subList(from, PacketDistributor.delivered.size()).stream().filter(type::isInstance).count();
    }

    @Test
    void toggledOffTheReceiverGetsNoAlert() {
        assertTrue(game.run("useitem").contains("[chat] EAS Receiver disabled"));
        // Storm 7's warning is issued while the receiver is off, and no alert line may be printed
        // for it.
        assertFalse(game.run("storm 7 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=300 z=0", "tick 20")
                .contains("[alert]"));
        assertTrue(game.run("useitem").contains("[chat] EAS Receiver enabled"));
        assertTrue(game.run("storm 8 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=300 z=-300", "tick 20")
                .contains("[alert] Tornado Warning - PDS"));
        game.run("nostorm 7", "nostorm 8");
    }

    @Test
    void templateUpdatesReachOnlyAnEnabledReceiver() {
        // Both storms are warned before the mark is taken. Only the later changes in windspeed to
        // 60 are counted, and those are what send WarningTemplateUpdatePacket.
        game.run("tp 5000 0", "storm 9 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=-300 z=0",
                "storm 10 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=-300 z=300", "tick 20", "tp 0 0");
        int mark = PacketDistributor.delivered.size();
        // The receiver is off while storm 9 changes, so zero updates are expected. Turning it back
        // on lets storm 10's change through.
        game.run("useitem", "storm 9 windspeed=60", "tick 20");
        assertEquals(0, delivered(WarningTemplateUpdatePacket.class, mark));
        game.run("useitem", "storm 10 windspeed=60", "tick 20");
        assertTrue(delivered(WarningTemplateUpdatePacket.class, mark) > 0);
        game.run("nostorm 9", "nostorm 10");
    }

    @Test
    void mesoscaleDiscussionWaitsForAnEnabledReceiver() {
        int mark = PacketDistributor.delivered.size();
        // With the receiver off, a SLGT risk, a peak of 9000 and the time set to 6500, 40 ticks
        // send no discussion. The discussion waits, and re-enabling the receiver delivers exactly
        // one within 20 ticks.
        game.run("useitem", "ao risk SLGT", "ao peak 9000", "time 6500", "tick 40");
        assertEquals(0, delivered(MesoscaleDiscussionPacket.class, mark));
        game.run("useitem", "tick 20");
        assertEquals(1, delivered(MesoscaleDiscussionPacket.class, mark));
    }
}
