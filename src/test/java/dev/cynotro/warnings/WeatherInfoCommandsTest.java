/*
 * Tests the informational /pmwueas subcommands (status, radars, warnings, tornadoes) through a
 * shared CapturedHost. Operator levels are switched inside each command sequence, and the tornado
 * test removes its storms in a finally block.
 */
package dev.cynotro.warnings;

import example.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WeatherInfoCommandsTest {
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() {
        game = new CapturedHost();
        host = game.host;
    }

    @Test
    void statusAndRadarsForOperatorsOnly() {
        // Without op level 2, neither status nor radars may print a status header.
        String s = game.run("op 0", "/pmwueas status", "/pmwueas radars");
        assertFalse(s.contains("Status ==="), s);
        // A radar is placed 10 blocks from the player, and 200 ticks pass so it can register
        // before the subcommands run.
        s = game.run("op 2", "tp 0 0", "setblock 10 64 10 pmweather:radar", "tick 200", "/pmwueas status", "/pmwueas radars");
        assertTrue(s.contains("[chat] PMWeather Available: ✓ Yes\n"), s);
        // The count is compared with WarningSystem's live list, so the check holds whatever
        // warnings already exist in the shared game.
        assertTrue(s.contains("[chat] Active Warnings: " + WarningSystem.getActiveWarnings().size() + "\n"), s);
        assertTrue(s.contains("[chat] Active Radars: 1\n  [chat] Overlay Blocks: 1\n"), s);
        assertTrue(s.contains("[chat] Radar Positions:\n  [chat]   - 10, 64, 10\n"), s);
        assertTrue(game.run("console /pmwueas status").contains("[console] === Warning System Status ==="));
    }

    @Test
    void warningsInsideNearAndFar() {
        // A manual severe warning is issued at the player's spot at (5000, 5000), then the op
        // level is dropped, because /pmwueas warnings needs no op.
        game.run("op 2", "tp 5000 5000", "/pmwueas issue svr", "op 0");
        String s = game.run("/pmwueas warnings");
        // "(?s)" lets ".*" span line breaks, and "#\d+" accepts whatever warning number was
        // assigned.
        assertTrue(s.matches("(?s).*Warnings near you \\(1\\) ===\n  \\[chat\\] Severe Thunderstorm Warning #\\d+ \\(manual\\) · you are inside\n.*"), s);
        // 900 blocks from the issue point counts as nearby. At 2000 blocks the warning is no
        // longer listed.
        assertTrue(game.run("tp 5000 5900", "/pmwueas warnings").contains("(manual) · nearby"));
        assertTrue(game.run("tp 5000 7000", "/pmwueas warnings").contains("[chat] No active warnings near you"));
        assertTrue(game.run("console /pmwueas warnings").contains("[console] This command can only be used by players"));
    }

    @Test
    void tornadoesWithDistanceAndDirection() {
        try {
            // Storm 10 is stage 2 and must not be listed. Storm 11 is type 3 with no stage given
            // and is listed. Directions use -z as north, so (-300, 300) reads SW.
            String s = game.run("op 0", "tp 0 0", "storm 9 type=0 stage=3 windspeed=120 x=0 z=-800 ground=100",
                    "storm 10 type=0 stage=2 windspeed=90 x=300 z=0", "storm 11 type=3 windspeed=150 x=-300 z=300",
                    "/pmwueas tornadoes");
            assertTrue(s.contains("Active Tornadoes (2) ==="), s);
            assertTrue(s.contains("Tornado (storm 9): 803 blocks N, 120 mph"), s);
            assertTrue(s.contains("Tornado (storm 11): 429 blocks SW, 150 mph"), s);
        } finally {
            game.run("nostorm 9", "nostorm 10", "nostorm 11");
        }
        assertTrue(game.run("/pmwueas tornadoes").contains("[chat] No active tornadoes"));
    }
}
