/*
 * Tests the overlay block placed one above each radar to carry warning polygons. One storm,
 * spawned once, keeps two warnings active for the whole class. Tests place radars with setblock
 * and run 200 ticks for a scan. They then check the block above, the RadarPolygonSyncPacket and
 * RadarRemovedPacket payloads, and AlertPolygonManager's polygon count for each position. Each
 * test breaks the blocks it placed and returns the player to spawn.
 */
package dev.cynotro.warnings;

import dev.cynotro.warnings.block.ModBlocks;
import dev.cynotro.warnings.block.RadarOverlayBlockEntity;
import dev.cynotro.warnings.network.WarningNetworkHandler.RadarPolygonSyncPacket;
import dev.cynotro.warnings.network.WarningNetworkHandler.RadarRemovedPacket;
import example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RadarOverlayTest {
    static Host host;

    /** One storm for the whole class: its tornado and severe warnings give every radar in range two polygons. */
    @BeforeAll
    static void start() {
        // No test reads the output, so it goes to a null stream.
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.run("storm 7 type=0 stage=3 maxStage=3 energy=80 windspeed=120 width=40 x=300 z=0");
        host.run("tick 20");
        // Fails early unless there are exactly two warnings, which every polygon count of 2 below
        // relies on.
        assertEquals(2, WarningSystem.getActiveWarnings().size());
    }

    private static List<CustomPacketPayload> payloadsSince(int from) {
        return PacketDistributor.delivered.subList(from, PacketDistributor.delivered.size());
    }

    private static boolean overlayAt(BlockPos pos) {
        return host.level.getBlockState(pos).is(ModBlocks.RADAR_OVERLAY.get());
    }

    @Test
    void overlayCarriesPolygonsAndGoesWithItsRadar() {
        BlockPos radar = new BlockPos(10, 64, 10), overlay = radar.above();
        host.run("setblock 14 64 10 pmwueas:pc");
        host.run("setblock 10 64 10 pmweather:radar");
        int seen = PacketDistributor.delivered.size();
        // The 200 ticks let the scan find the radar, place the overlay and send two polygons keyed
        // by the radar's position.
        host.run("tick 200");
        assertTrue(overlayAt(overlay));
        assertTrue(payloadsSince(seen).stream().anyMatch(p -> p instanceof RadarPolygonSyncPacket s
                && s.radarPos().equals(radar) && s.polygons().size() == 2));
        var be = (RadarOverlayBlockEntity) host.level.getBlockEntity(overlay);
        // NBT type 10 is a compound, so the update tag holds two polygon compounds.
        assertEquals(2, be.getUpdateTag(host.level.registryAccess()).getList("polygons", 10).size());
        assertEquals(2, AlertPolygonManager.getPolygonCount(overlay));
        host.run("break 14 64 10");

        seen = PacketDistributor.delivered.size();
        // Breaking the radar takes the overlay with it and sends RadarRemovedPacket for the
        // radar's position. It also leaves no polygons under either position, and a later scan
        // does not put the overlay back.
        host.run("break 10 64 10");
        assertFalse(overlayAt(overlay));
        assertTrue(payloadsSince(seen).contains(new RadarRemovedPacket(radar)));
        assertEquals(0, AlertPolygonManager.getPolygonCount(overlay) + AlertPolygonManager.getPolygonCount(radar));
        host.run("tick 200");
        assertFalse(overlayAt(overlay));
    }

    @Test
    void breakingTheOverlayDropsTheRadarUntilTheNextScan() {
        BlockPos radar = new BlockPos(-20, 64, 10), overlay = radar.above();
        host.run("setblock -20 64 10 pmweather:radar");
        host.run("tick 200");
        int seen = PacketDistributor.delivered.size();
        // Breaking only the overlay, at y 65, drops the radar from the status summary. Because the
        // radar remains, the next 200-tick scan puts the overlay back.
        host.run("break -20 65 10");
        assertFalse(overlayAt(overlay));
        assertTrue(payloadsSince(seen).contains(new RadarRemovedPacket(radar)));
        assertEquals(0, AlertPolygonManager.getPolygonCount(overlay));
        assertFalse(WarningSystem.getRadarStatusSummary().contains("-20, 64, 10"));
        host.run("tick 200");
        assertTrue(overlayAt(overlay));
        host.run("break -20 64 10");
    }

    @Test
    void emptyUpdateTagClearsTheClientsPolygons() {
        BlockPos pos = new BlockPos(0, 200, 0);
        // The polygon is set directly on an empty position, with no block there yet.
        AlertPolygonManager.setPolygons(pos, List.of(new AlertPolygon(1, 0.5, 0.5, 0.1f, 0.1f, 0, 1, 0, 3)));
        CompoundTag saved = new CompoundTag();
        // Reading a tag that has no polygons key leaves the stored polygon in place.
        AlertPolygonManager.readPolygons(pos, saved);
        assertEquals(1, AlertPolygonManager.getPolygonCount(pos), "a saved tag has no polygons key");
        host.run("setblock 0 200 0 pmwueas:radar_overlay");
        var be = (RadarOverlayBlockEntity) host.level.getBlockEntity(pos);
        // Clearing before getUpdateTag makes the tag describe zero polygons. Setting one again
        // afterwards means the load must actively clear it to pass.
        AlertPolygonManager.clearPolygons(pos);
        CompoundTag update = be.getUpdateTag(host.level.registryAccess());
        AlertPolygonManager.setPolygons(pos, List.of(new AlertPolygon(1, 0.5, 0.5, 0.1f, 0.1f, 0, 1, 0, 3)));
        be.loadWithComponents(update, host.level.registryAccess());
        assertEquals(0, AlertPolygonManager.getPolygonCount(pos));
        host.run("break 0 200 0");
    }

    @Test
    void polygonsReachOnlyRadarsInRangeAndTheRangeUpgradeWidensIt() {
        BlockPos radar = new BlockPos(-2900, 64, 0), overlay = radar.above();
        // The player moves with the radar. Without the upgrade, the storm about 3200 blocks away
        // gives the radar no polygons.
        host.run("tp -2900 0");
        host.run("setblock -2900 64 0 pmweather:radar");
        host.run("tick 200");
        assertTrue(overlayAt(overlay));
        assertEquals(0, AlertPolygonManager.getPolygonCount(overlay));
        // The range upgrade module placed beside the radar widens its reach, so 20 ticks bring
        // both polygons.
        host.run("setblock -2899 64 0 pmweather:range_upgrade_module");
        host.run("tick 20");
        assertEquals(2, AlertPolygonManager.getPolygonCount(overlay));
        host.run("break -2900 64 0");
        host.run("break -2899 64 0");
        host.run("tp 0 0");
    }

    @Test
    void radarLeftBehindIsDroppedOnTheNextScan() {
        BlockPos radar = new BlockPos(40, 64, -40);
        host.run("setblock 40 64 -40 pmweather:radar");
        host.run("tick 200");
        // With the player 5000 blocks away, the next scan drops the radar and sends
        // RadarRemovedPacket.
        host.run("tp 5000 0");
        int seen = PacketDistributor.delivered.size();
        host.run("tick 200");
        assertTrue(payloadsSince(seen).contains(new RadarRemovedPacket(radar)));
        assertFalse(WarningSystem.getRadarStatusSummary().contains("40, 64, -40"));
        host.run("tp 0 0");
        host.run("break 40 64 -40");
        host.run("break 40 65 -40");
    }
}
