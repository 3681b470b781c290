package dev.cynotro.warnings;

import example.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WeatherInfoCommandsTest {
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static Host host;

    @BeforeAll
    static void start() {
        host = new Host(new PrintStream(out, true));
    }

    static String after(String... lines) {
        out.reset();
        for (String line : lines) host.run(line);
        return out.toString();
    }

    @Test
    void statusAndRadarsForOperatorsOnly() {
        String s = after("op 0", "/pmwueas status", "/pmwueas radars");
        assertFalse(s.contains("Status ==="), s);
        s = after("op 2", "tp 0 0", "setblock 10 64 10 pmweather:radar", "tick 200", "/pmwueas status", "/pmwueas radars");
        assertTrue(s.contains("[chat] PMWeather Available: ✓ Yes\n"), s);
        assertTrue(s.contains("[chat] Active Warnings: " + WarningSystem.getActiveWarnings().size() + "\n"), s);
        assertTrue(s.contains("[chat] Active Radars: 1\n  [chat] Overlay Blocks: 1\n"), s);
        assertTrue(s.contains("[chat] Radar Positions:\n  [chat]   - 10, 64, 10\n"), s);
        assertTrue(after("console /pmwueas status").contains("[console] === Warning System Status ==="));
    }

    @Test
    void warningsInsideNearAndFar() {
        after("op 2", "tp 5000 5000", "/pmwueas issue svr", "op 0");
        String s = after("/pmwueas warnings");
        assertTrue(s.matches("(?s).*Warnings near you \\(1\\) ===\n  \\[chat\\] Severe Thunderstorm Warning #\\d+ \\(manual\\) · you are inside\n.*"), s);
        assertTrue(after("tp 5000 5900", "/pmwueas warnings").contains("(manual) · nearby"));
        assertTrue(after("tp 5000 7000", "/pmwueas warnings").contains("[chat] No active warnings near you"));
        assertTrue(after("console /pmwueas warnings").contains("[console] This command can only be used by players"));
    }

    @Test
    void tornadoesWithDistanceAndDirection() {
        try {
            String s = after("op 0", "tp 0 0", "storm 9 type=0 stage=3 windspeed=120 x=0 z=-800 ground=100",
                    "storm 10 type=0 stage=2 windspeed=90 x=300 z=0", "storm 11 type=3 windspeed=150 x=-300 z=300",
                    "/pmwueas tornadoes");
            assertTrue(s.contains("Active Tornadoes (2) ==="), s);
            assertTrue(s.contains("Tornado (storm 9): 803 blocks N, 120 mph"), s);
            assertTrue(s.contains("Tornado (storm 11): 429 blocks SW, 150 mph"), s);
        } finally {
            after("nostorm 9", "nostorm 10", "nostorm 11");
        }
        assertTrue(after("/pmwueas tornadoes").contains("[chat] No active tornadoes"));
    }
}
