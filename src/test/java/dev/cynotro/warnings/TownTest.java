/*
 * Tests towns: named circles, each with a centre and a radius, that warnings list when their
 * polygon overlaps them. Two tests drive the /town command through a shared CapturedHost. The
 * other two build TownData directly, to check polygon overlap and save/load. The town names are
 * matched without regard to case, and the first test removes its towns in a finally block so the
 * shared world stays clean for the rest of the class.
 */
package dev.cynotro.warnings;

import dev.cynotro.warnings.network.WarningNetworkHandler.WarningAlertPacket;
import example.Host;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TownTest {
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() {
        game = new CapturedHost();
        host = game.host;
    }

    @Test
    void automaticWarningNamesTheTownsItCovers() {
        // Alpha sits at the origin with radius 100, Beta at (-100, 300) with radius 50, and Delta
        // at (-450, 0) with radius 50. The player ends at the origin holding a receiver so that
        // alerts are delivered.
        game.run("op 2", "give pmwueas:eas_receiver", "tp 0 0", "/town add Alpha 100", "tp -100 300", "/town add Beta 50",
                "tp -450 0", "/town add Delta 50", "tp 0 0");
        // PacketDistributor.delivered is a shared, growing list. Recording its size lets only the
        // packets sent after this point be counted.
        int seen = PacketDistributor.delivered.size();
        try {
            // The storm starts at x=300 and moves toward -x, so its polygon should reach Alpha and
            // Beta but stop short of Delta.
            String printed = game.run("storm 7 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=300 z=0 vx=-0.3 ground=100", "tick 40");
            List<String> templates = PacketDistributor.delivered.subList(seen, PacketDistributor.delivered.size()).stream()
                    .filter(p -> p instanceof WarningAlertPacket).map(p -> ((WarningAlertPacket) p).rawTemplate()).toList();
            // The storm is expected to produce exactly two alerts, and each one must name both
            // covered towns in the order they were added.
            assertEquals(2, templates.size(), printed);
            for (String t : templates) {
                assertTrue(t.contains("Alpha, Beta"), t);
                assertFalse(t.contains("Delta"), t);
            }
        } finally {
            // Lower-case names are enough for removal, because lookup ignores case.
            game.run("nostorm 7", "tick 40", "op 2", "/town remove alpha", "/town remove beta", "/town remove delta");
        }
    }

    @Test
    void townSubcommands() {
        // "tp" sets the position the new town takes as its centre. A second add whose name differs
        // only in case is refused.
        String s = game.run("op 2", "tp 40 -20", "/town add Gotham 75", "/town add GOTHAM 5", "/town list");
        assertTrue(s.contains("[chat] Added town Gotham at (40, -20), radius 75."), s);
        assertTrue(s.contains("[chat] A town named GOTHAM already exists."), s);
        assertTrue(s.contains("[chat] Gotham: (40, -20), radius 75"), s);
        // Removal by a differently-cased name succeeds and reports the stored spelling. A second
        // removal then finds nothing.
        s = game.run("/town remove gOtHaM", "/town remove Gotham", "/town list");
        assertTrue(s.contains("[chat] Removed town Gotham."), s);
        assertTrue(s.contains("[chat] No town named Gotham."), s);
        assertTrue(s.contains("No towns defined"), s);
        // Without op level 2 a player's /town is refused, while the console may still list. "op 2"
        // restores the level for the other tests.
        s = game.run("op 0", "/town add Metropolis 50", "console /town list", "op 2");
        assertTrue(s.contains("[chat] Unknown or incomplete command"), s);
        assertTrue(s.contains("[console] No towns defined"), s);
    }

    @Test
    void townOverlapsRotatedPolygonNotItsBoundingBox() {
        TownData towns = new TownData();
        // Local (0, 250) of a rectangle rotated 45 degrees lies at world (-177, 177); (177, 177) only at -45.
        towns.add(new Town("Inside", -177, 177, 10));
        towns.add(new Town("Mirror", 177, 177, 10));
        // Corner lies inside the axis-aligned bounding box of the rotated polygon but outside the
        // polygon itself, so it must not be named.
        towns.add(new Town("Corner", 250, 250, 20));
        // Centre outside the long edge (local x 110), area across it.
        towns.add(new Town("Edge", 78, 78, 15));
        IssuedWarning w = IssuedWarning.fromManual(WarningLevel.TOR_INDICATED, Vec3.ZERO, 100, 300, 45, 1, 2000, 0);
        // Names are joined with ", " in the order the towns were added. Mirror would only be
        // covered by the opposite rotation.
        assertEquals("Inside, Edge", towns.namesCovering(w));
        assertTrue(w.containsPosition(new Vec3(-177, 0, 177)));
        // Edge's centre is outside the polygon, yet the town is named: it is enough for the circle
        // to overlap the polygon.
        assertFalse(w.containsPosition(new Vec3(78, 0, 78)));
        // With no towns, namesCovering returns null rather than an empty string.
        assertNull(new TownData().namesCovering(w));
    }

    @Test
    void savedDataRoundTrips() {
        TownData towns = new TownData();
        towns.add(new Town("Smallville", 12.5, -300.25, 40));
        towns.add(new Town("Metropolis", -1000, 2000, 250.5));
        assertTrue(towns.isDirty());
        TownData back = TownData.load(towns.save(new CompoundTag(), null), null);
        List<String> read = back.getTowns().stream().map(t -> t.name + t.centerX + t.centerZ + t.radius).toList();
        // Coordinates and radius come back as doubles, so a radius of 40 reads back as 40.0 and
        // fractional values survive exactly.
        assertEquals(List.of("Smallville12.5-300.2540.0", "Metropolis-1000.02000.0250.5"), read);
        // After loading, duplicate detection still ignores case, and remove returns non-null when
        // it finds a match.
        assertFalse(back.add(new Town("SMALLVILLE", 0, 0, 1)));
        assertNotNull(back.remove("metropolis"));
    }
}
