/*
 * Tests RadarLink's block searches around fixed positions: finding the nearest radar within reach
 * of a console, finding a completed WSR-88D near a radar, and scaling radar range with upgrade
 * modules.
 */
package dev.cynotro.warnings.block;

import example.Host;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.*;

class RadarLinkTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    void radarSearchReaches48BlocksAndPicksTheNearest() {
        BlockPos pc = new BlockPos(0, 64, 0);
        host.run("setblock 49 64 0 pmweather:radar");
        // At 49 blocks the radar is out of reach, so nothing is found.
        assertNull(RadarLink.findRadar(host.level, pc));
        host.run("setblock 0 64 -48 pmweather:radar");
        // At 48 blocks the radar is found, so the reach includes 48.
        assertEquals(new BlockPos(0, 64, -48), RadarLink.findRadar(host.level, pc));
        host.run("setblock -30 64 30 pmweather:radar");
        // (-30, 30) is about 42.4 blocks away, nearer than the one at 48, so it is chosen.
        assertEquals(new BlockPos(-30, 64, 30), RadarLink.findRadar(host.level, pc));
        for (String p : new String[]{"49 64 0", "0 64 -48", "-30 64 30"}) host.run("break " + p);
    }

    @Test
    void wsr88dCountsOnlyCompletedWithin24OfTheRadar() {
        BlockPos radar = new BlockPos(100, 64, 100);
        host.run("setblock 100 64 125 pmweather:wsr88d completed=true");
        // 25 blocks along z is outside the 24-block search.
        assertFalse(RadarLink.hasCompletedWSR88D(host.level, radar));
        // Offsets of 24 on each axis, up to y 88, are still within reach, so only the completed
        // flag decides the result.
        host.run("setblock 124 88 76 pmweather:wsr88d completed=false");
        assertFalse(RadarLink.hasCompletedWSR88D(host.level, radar));
        host.run("setblock 124 88 76 pmweather:wsr88d completed=true");
        assertTrue(RadarLink.hasCompletedWSR88D(host.level, radar));
        host.run("break 100 64 125");
        host.run("break 124 88 76");
    }

    @Test
    void rangeUpgradeModuleTouchingTheRadarQuadruplesItsRange() {
        BlockPos radar = new BlockPos(-100, 64, -100);
        host.run("setblock -102 64 -100 pmweather:range_upgrade_module");
        // With one module placed the range reads 2048. A second module brings it to 8192, four
        // times as much.
        assertEquals(2048, RadarLink.radarRange(host.level, radar));
        host.run("setblock -101 65 -99 pmweather:range_upgrade_module");
        assertEquals(8192, RadarLink.radarRange(host.level, radar));
        host.run("break -102 64 -100");
        host.run("break -101 65 -99");
    }
}
