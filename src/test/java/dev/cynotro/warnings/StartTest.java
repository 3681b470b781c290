/*
 * Checks the smallest end-to-end path: a storm is fed to the host, 20 ticks pass so it can be
 * tracked, and the console's /storms output must name it as a stage 3 Supercell.
 */
package dev.cynotro.warnings;

import example.Host;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {
    @Test
    void typedCommandReachesTheMod() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Host host = new Host(new PrintStream(out, true));
        host.run("storm 7 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=300 z=0");
        host.run("tick 20");
        host.run("console /storms");
        assertTrue(out.toString().contains("Storm 7: Supercell stage 3"), out.toString());
    }
}
