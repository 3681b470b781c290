/*
 * Tests TrackedStorm motion and the warning calculations in WarningGenerator and IssuedWarning
 * directly, without a game host. Each storm is built by one helper at a fixed position.
 */
package dev.cynotro.warnings;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import static dev.cynotro.warnings.WarningLevel.*;
import static org.junit.jupiter.api.Assertions.*;

/** The rules under the automatic warnings: motion, the warning ladders and where the polygon lies. */
class TrackedStormTest {
    /**
     * Builds storm id 1 at (1000, 0, 1000) with the given type, stage, energy, windspeed and
     * velocity. No ground time or maxStage is set.
     */
    static TrackedStorm storm(int type, int stage, int energy, int wind, double vx, double vz) {
        TrackedStorm s = new TrackedStorm(1);
        s.setStormType(type);
        s.setStage(stage);
        s.setEnergy(energy);
        s.setWindspeed(wind);
        s.setPosition(new Vec3(1000, 0, 1000));
        s.setVelocity(new Vec3(vx, 0, vz));
        return s;
    }

    @Test
    void movementDirectionAndSpeed() {
        // The heading is a compass bearing in which -z is north (0) and +x is east (90). For
        // example, (-0.3, -0.3) points up and left and gives 315, northwest.
        String[] expected = {"north 0", "east 90", "south 180", "west 270", "northwest 315"};
        double[][] v = {{0, -0.5}, {0.5, 0}, {0, 0.5}, {-0.5, 0}, {-0.3, -0.3}};
        for (int i = 0; i < v.length; i++) {
            TrackedStorm s = storm(0, 3, 80, 0, v[i][0], v[i][1]);
            assertEquals(expected[i], s.getMovementDirectionString() + " " + Math.round(s.getMovementDirection()));
        }
        TrackedStorm s = storm(0, 3, 80, 0, 0.5, 0);
        // A velocity of 0.5 blocks per tick over a 1000-tick Minecraft hour gives 500 blocks.
        assertEquals(500, s.getMovementSpeedBlocksPerMCHour());
        assertEquals(22, s.getMovementSpeedMPH(), "22 mph is 500 blocks per MC hour");
        // For this supercell, moving +x, the core sits 150 blocks ahead of the storm's position,
        // at x 1150.
        assertEquals(new Vec3(1150, 0, 1000), s.getCorePosition(), "a supercell's core is ahead of it");
    }

    @Test
    void polygonsLieAheadOfTheStorm() {
        // Three headings, each checked for a tornado polygon and a severe polygon. A point 300
        // blocks ahead must be inside. Points 500 blocks behind, and 600 blocks to the side along
        // the perpendicular (-z, x), must be outside.
        for (double[] v : new double[][]{{0.5, 0}, {0, -0.5}, {-0.4, 0.3}}) {
            TrackedStorm s = storm(0, 3, 80, 50, v[0], v[1]);
            for (WarningLevel level : new WarningLevel[]{TOR_CONFIRMED, SVR_PDS}) {
                IssuedWarning w = IssuedWarning.fromStorm(s, level, 0);
                Vec3 dir = new Vec3(v[0], 0, v[1]).normalize();
                assertTrue(w.containsPosition(s.getPosition().add(dir.scale(300))), "ahead");
                assertFalse(w.containsPosition(s.getPosition().add(dir.scale(-500))), "behind");
                assertFalse(w.containsPosition(s.getPosition().add(new Vec3(-dir.z, 0, dir.x).scale(600))), "aside");
            }
        }
    }

    @Test
    void warningLadders() {
        // Pairs of {windspeed, expected level ordinal} probe both sides of each tornado threshold.
        // For example, 39 gives ordinal 5 and 40 gives 6, so the steps fall at 40, 111 and 166.
        int[][] tor = {{39, 5}, {40, 6}, {110, 6}, {111, 7}, {165, 7}, {166, 8}};
        for (int[] t : tor) {
            assertEquals(WarningLevel.fromOrdinal(t[1]), WarningGenerator.calculateTornadoLevel(storm(0, 3, 80, t[0], 0, 0)));
        }
        // Only a stage 3, type 0 storm is tornadic here. Stage 2, or type 1 even at windspeed 200,
        // yields NONE.
        assertEquals(NONE, WarningGenerator.calculateTornadoLevel(storm(0, 2, 100, 200, 0, 0)));
        assertEquals(NONE, WarningGenerator.calculateTornadoLevel(storm(1, 3, 100, 200, 0, 0)));

        // At stage 1 the severe ladder follows energy: 20 gives nothing, 25 a statement, 70 a
        // warning. At stage 3 it follows windspeed: 30 gives a warning, 34 PDS, 95 destructive.
        assertEquals(NONE, WarningGenerator.calculateSevereLevel(storm(0, 1, 20, 0, 0, 0)));
        assertEquals(STATEMENT, WarningGenerator.calculateSevereLevel(storm(0, 1, 25, 0, 0, 0)));
        assertEquals(SVR_WARNING, WarningGenerator.calculateSevereLevel(storm(0, 1, 70, 0, 0, 0)));
        assertEquals(SVR_WARNING, WarningGenerator.calculateSevereLevel(storm(0, 3, 80, 30, 0, 0)));
        assertEquals(SVR_PDS, WarningGenerator.calculateSevereLevel(storm(0, 3, 80, 34, 0, 0)));
        assertEquals(SVR_DESTRUCTIVE, WarningGenerator.calculateSevereLevel(storm(0, 3, 80, 95, 0, 0)));

        // For a type 1 storm, the combined calculation uses only severe levels, so windspeed 200
        // tops out at SVR_DESTRUCTIVE.
        assertEquals(SVR_DESTRUCTIVE, WarningGenerator.calculateWarningLevel(storm(1, 3, 75, 200, 0, 0)), "squall lines never tornadic");
        // The squall ladder depends on both stage and energy. For example, stage 1 needs energy 50
        // for a statement, and 49 gives nothing.
        assertEquals(SVR_PDS, WarningGenerator.calculateSquallSevereLevel(storm(1, 3, 40, 0, 0, 0)));
        assertEquals(SVR_WARNING, WarningGenerator.calculateSquallSevereLevel(storm(1, 2, 60, 0, 0, 0)));
        assertEquals(STATEMENT, WarningGenerator.calculateSquallSevereLevel(storm(1, 1, 50, 0, 0, 0)));
        assertEquals(NONE, WarningGenerator.calculateSquallSevereLevel(storm(1, 1, 49, 0, 0, 0)));
    }
}
