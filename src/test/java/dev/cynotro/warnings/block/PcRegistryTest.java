/*
 * Tests PcRegistry's static table of console entries directly. Each entry is updated with a
 * position, a dimension id, a radar position and two flags, and the tests query coverage and
 * operational state against the host's level. The registry is static, so it is cleared after every
 * test.
 */
package dev.cynotro.warnings.block;

import example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.*;

class PcRegistryTest {
    static Host host;
    static final BlockPos PC = new BlockPos(5, 64, 5), RADAR = new BlockPos(9, 64, 9);
    static String dim;

    @BeforeAll
    static void start() {
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // Entries store the dimension as its string id, so queries must match this exact form.
        dim = host.level.dimension().location().toString();
    }

    @AfterEach
    void clear() {
        PcRegistry.clear();
    }

    @Test
    void coverageNeedsAutoOperationalLinkedConsoleWithinRadiusInTheDimension() {
        // The point lies exactly 1000 blocks along x from the radar block's centre at 9.5. Nudging
        // it by 0.01 puts it outside, so the radius boundary is inclusive.
        Vec3 edge = new Vec3(9.5 + 1000, 64, 9.5);
        // Each update replaces the entry at PC. Setting either flag false, giving no radar, or
        // using another dimension must each leave the point uncovered.
        PcRegistry.update(PC, dim, RADAR, false, true);
        assertFalse(PcRegistry.isCovered(host.level, edge, 1000));
        PcRegistry.update(PC, dim, RADAR, true, false);
        assertFalse(PcRegistry.isCovered(host.level, edge, 1000));
        PcRegistry.update(PC, dim, null, true, true);
        assertFalse(PcRegistry.isCovered(host.level, edge, 1000));
        PcRegistry.update(PC, "minecraft:the_nether", RADAR, true, true);
        assertFalse(PcRegistry.isCovered(host.level, edge, 1000));
        PcRegistry.update(PC, dim, RADAR, true, true);
        assertTrue(PcRegistry.isCovered(host.level, edge, 1000));
        assertFalse(PcRegistry.isCovered(host.level, edge.add(0.01, 0, 0), 1000));
    }

    @Test
    void operationalConsoleCountsOnlyInItsDimensionWhileLoaded() {
        // A nether entry and an entry with its second flag false must not count as operational
        // consoles here.
        PcRegistry.update(PC, "minecraft:the_nether", RADAR, true, true);
        PcRegistry.update(new BlockPos(6, 64, 5), dim, RADAR, true, false);
        assertFalse(PcRegistry.hasOperationalConsole(host.level));
        BlockPos far = new BlockPos(100000, 64, 0);
        // A console at x 100000 is not in a loaded area of this test world, so even with both
        // flags set it must not count.
        PcRegistry.update(far, dim, far, true, true);
        assertFalse(PcRegistry.hasOperationalConsole(host.level));
        PcRegistry.update(PC, dim, RADAR, true, true);
        assertTrue(PcRegistry.hasOperationalConsole(host.level));
    }
}
