/*
 * Tests the /storms command and the StormTracker queries that add-ons call. All tests share one
 * CapturedHost started once for the class, and StormTracker is a singleton, so each test removes
 * its storms with "nostorm" plus a tick. Storms enter and leave through host commands followed by
 * ticks, which give the tracker a chance to pick up the change. The last test turns off a private
 * availability flag by reflection and always restores it in a finally block, so later tests still
 * see the weather mod.
 */
package dev.cynotro.warnings;

import example.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** /storms. */
class StormsCommandTest {
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() {
        game = new CapturedHost();
        host = game.host;
    }

    @Test
    void listsTrackedStormsForOperatorsAndTheConsole() {
        // Storm 61 is a stage 3 type 0 storm with windspeed and ground time, so it should get a
        // tornado line. Storm 62 is a type 1 storm whose occlusion 0.42 is expected to print as
        // 42%. A player without op level 2 must be refused.
        String s = game.run("storm 61 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=300 z=0 ground=200",
                "storm 62 type=1 stage=2 maxStage=2 energy=70 x=-300 z=0 occlusion=0.42", "tick 20", "/storms");
        assertTrue(s.contains("[chat] Unknown or incomplete command"), "refused without op 2: " + s);
        assertFalse(s.contains("Tracked Storms"), s);

        // "op 0" at the end drops the operator level again, so later commands in this class run
        // unprivileged unless they raise it.
        s = game.run("op 2", "/storms", "op 0");
        assertTrue(s.contains("[chat] === Tracked Storms (2) ==="), s);
        s = game.run("console /storms");
        assertTrue(s.contains("[console] Forecast: not installed (MDs/Watches disabled)"), s);
        assertTrue(s.contains("[console] Storm 61: Supercell stage 3, energy 80, maxStage 3"), s);
        assertTrue(s.contains("[console]   Peak dBZ: 66 → Tornado Warning - PDS"), s);
        assertTrue(s.contains("[console]   Tornado: 120 mph, width 40, ground 10s"), s);
        assertTrue(s.contains("[console] Storm 62: Squall Line stage 2, energy 70, maxStage 2"), s);
        assertTrue(s.contains("[console]   Occlusion: 42% (OCCLUDING)"), s);
        // A split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of "Tornado: " lines. Only stage 3 storm 61 may have one.
        assertEquals(1, s.split("Tornado: ", -1).length - 1, "tornado line from stage 3 only: " + s);

        s = game.run("nostorm 61", "nostorm 62", "tick 20", "console /storms");
        // Once both storms are removed and a tick passes, the header shows zero and an empty-list
        // line follows on the next output line.
        assertTrue(s.contains("[console] === Tracked Storms (0) ===\n  [console] No storms currently tracked"), s);
    }

    @Test
    void stormTrackerQueriesForAddOns() {
        game.run("storm 63 type=0 stage=3 maxStage=3 energy=80 windspeed=120 x=300 z=0 ground=100",
                "storm 64 type=0 stage=3 maxStage=3 energy=80 windspeed=120 x=0 z=-300",
                "storm 65 type=1 stage=3 maxStage=3 energy=80 x=5000 z=0", "tick 20");
        StormTracker t = StormTracker.getInstance();
        assertEquals(3, t.getStormCount());
        // Storm 64 is stage 3 with windspeed but has no ground value, so it must not count as a
        // tornado storm, while it still counts as a supercell.
        assertEquals(List.of(63L), t.getTornadoStorms().stream().map(TrackedStorm::getId).toList(), "64 has no tornado on the ground");
        assertEquals(Set.of(63L, 64L), t.getSupercells().stream().map(TrackedStorm::getId).collect(Collectors.toSet()));
        // Storm 65 sits 5000 blocks along x and must fall outside the 400 radius around the
        // player; 63 and 64 are 300 blocks from the origin.
        assertEquals(Set.of(63L, 64L), t.getStormsWithinRadius(host.player.position(), 400).stream()
                .map(TrackedStorm::getId).collect(Collectors.toSet()));
        // Storm 65 meets the warning rules but is expected to stay unwarned because no player is
        // near it.
        assertTrue(t.hasBeenWarned(63) && !t.hasBeenWarned(65), "65 is warned far from any player");
        assertEquals(WarningLevel.TOR_PDS, t.getStorm(63).getCurrentWarningLevel());
        game.run("nostorm 63", "nostorm 64", "nostorm 65", "tick 20");
        // Removal must also clear the storm's warned flag, not only its tracked entry.
        assertNull(t.getStorm(63));
        assertFalse(t.hasBeenWarned(63));
    }

    @Test
    void failsWithoutTheWeatherMod() throws Exception {
        // The flag is private, so reflection is the only way to simulate a game without PMWeather.
        Field available = StormTracker.class.getDeclaredField("pmWeatherAvailable");
        available.setAccessible(true);
        available.setBoolean(StormTracker.getInstance(), false);
        try {
            assertTrue(game.run("console /storms").contains("[console] PMWeather not available"));
        } finally {
            available.setBoolean(StormTracker.getInstance(), true);
        }
    }
}
