/*
 * Tests the PC console block against a PMWeather radar. It covers linking and the lit state,
 * opening the screen with its Auto toggle, a requirement for a completed WSR-88D, refusing packets
 * from players who are too far away, and dropping warnings when auto is turned off. All tests
 * share one Host and one world, so each breaks the blocks it placed, and the WSR-88D test restores
 * the static config flag in a finally block.
 */
package dev.cynotro.warnings.block;

import dev.cynotro.warnings.WarningSystem;
import dev.cynotro.warnings.client.PCScreen;
import dev.cynotro.warnings.network.WarningNetworkHandler;
import dev.protomanly.pmweather.config.ServerConfig;
import example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.*;

class PcConsoleTest {
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static Host host;

    @BeforeAll
    static void start() {
        host = new Host(new PrintStream(out, true));
    }

    /**
     * Reads the console's LIT block-state property. Every console in these tests sits at y 64.
     */
    private boolean lit(int x, int z) {
        return host.level.getBlockState(new BlockPos(x, 64, z)).getValue(PCBlock.LIT);
    }

    @Test
    void linksLightsOpensScreenAndTogglesAuto() {
        host.run("setblock 10 64 10 pmweather:radar");
        host.run("setblock 30 64 10 pmwueas:pc");
        // With a radar 20 blocks away, one tick is enough for the console to link and light.
        host.run("tick 1");
        assertTrue(lit(30, 10));
        host.run("tp 28 10");
        host.run("use 30 64 10");
        // The last packet delivered after "use" must be the one that opens the screen, carrying
        // the link state and the radar position.
        var open = (WarningNetworkHandler.OpenPcScreenPacket) PacketDistributor.delivered.get(PacketDistributor.delivered.size() - 1);
        assertTrue(open.linked());
        assertEquals(new BlockPos(10, 64, 10), open.radarPos());
        assertInstanceOf(PCScreen.class, host.mc.screen);
        host.run("click Auto");
        // Key code 256 is Escape in GLFW. It closes the screen, and the Auto choice must persist
        // on the block entity.
        host.run("key 256");
        PCBlockEntity pc = (PCBlockEntity) host.level.getBlockEntity(new BlockPos(30, 64, 10));
        assertTrue(pc.isAutoWarnings());
        // With auto on, a point 1000 blocks away is expected to be inside the 2048-block range
        // that was passed in.
        assertTrue(PcRegistry.isCovered(host.level, new Vec3(1000, 64, 10), 2048));
        host.run("break 30 64 10");
        assertFalse(PcRegistry.hasOperationalConsole(host.level));
        host.run("break 10 64 10");
    }

    @Test
    void requiredWsr88dMustBeCompletedNearTheRadar() {
        // requireWSR88D is a static config field, so the finally block resets it to keep other
        // tests unaffected.
        ServerConfig.requireWSR88D = true;
        try {
            host.run("tp -50 -50");
            host.run("setblock -60 64 -60 pmweather:radar");
            host.run("setblock -50 64 -60 pmwueas:pc");
            // The WSR-88D sits 24 blocks from the radar. While it is incomplete the console must
            // stay unlit; it lights once the block is completed, and goes out again when it is
            // removed.
            host.run("setblock -60 64 -36 pmweather:wsr88d completed=false");
            host.run("tick 41");
            assertFalse(lit(-50, -60));
            host.run("setblock -60 64 -36 pmweather:wsr88d completed=true");
            host.run("tick 40");
            assertTrue(lit(-50, -60));
            host.run("break -60 64 -36");
            host.run("tick 40");
            assertFalse(lit(-50, -60));
        } finally {
            ServerConfig.requireWSR88D = false;
        }
        host.run("break -50 64 -60");
        host.run("break -60 64 -60");
    }

    @Test
    void autoToggleAndStatusRequestFromAfarAreIgnored() {
        host.run("setblock 100 64 100 pmweather:radar");
        host.run("setblock 100 64 120 pmwueas:pc");
        // The player is moved far from the console at (100, 64, 120), so both the auto toggle and
        // the status request below must be ignored.
        host.run("tp 0 0");
        WarningNetworkHandler.sendPcAutoToServer(new BlockPos(100, 64, 120), true);
        assertFalse(((PCBlockEntity) host.level.getBlockEntity(new BlockPos(100, 64, 120))).isAutoWarnings());
        WarningNetworkHandler.sendRequestPcStatus(new BlockPos(100, 64, 120));
        // A status request that is ignored sends no PcStatusPacket.
        assertFalse(PacketDistributor.delivered.get(PacketDistributor.delivered.size() - 1) instanceof WarningNetworkHandler.PcStatusPacket);
        host.run("break 100 64 120");
        host.run("break 100 64 100");
    }

    @Test
    void autoOffDropsTheAutomaticWarningsNoConsoleCovers() {
        BlockPos pc = new BlockPos(60, 64, 60);
        host.run("setblock 60 64 40 pmweather:radar");
        host.run("setblock 60 64 60 pmwueas:pc");
        host.run("tp 58 60");
        host.run("tick 1");
        WarningNetworkHandler.sendPcAutoToServer(pc, true);
        host.run("storm 7 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=300 z=0");
        host.run("tick 20");
        // With auto on, the storm is expected to yield two active warnings. Turning auto off must
        // drop both, because no other console covers them.
        assertEquals(2, WarningSystem.getActiveWarnings().size());
        WarningNetworkHandler.sendPcAutoToServer(pc, false);
        assertEquals(0, WarningSystem.getActiveWarnings().size());
        host.run("nostorm 7");
        host.run("tick 20");
        host.run("break 60 64 60");
        host.run("break 60 64 40");
        host.run("tp 0 0");
    }
}
