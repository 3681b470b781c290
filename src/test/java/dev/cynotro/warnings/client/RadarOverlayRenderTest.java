/*
 * Checks three things: the warnings overlay registered with PMWeatherAPI under the mod id pmwueas,
 * the PC radar's colour tables at their thresholds, and the PC screen when the host runs without
 * the radar add-on. Set-up places a radar at (3,64,0) and a console at (1,64,0), then runs 200
 * ticks. Overlay output is read in two ways. The host's radar command prints a quad count and
 * colours per overlay, while render returns the vertices one overlay wrote for the radar at
 * (3,64,0).
 */
package dev.cynotro.warnings.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import dev.cynotro.warnings.Config;
import dev.cynotro.warnings.PolygonConfig;
import dev.cynotro.warnings.CapturedHost;
import example.Host;
import net.minecraft.core.BlockPos;
import net.nullved.pmweatherapi.client.render.radar.IRadarOverlay;
import net.nullved.pmweatherapi.client.render.radar.RadarOverlays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Rendering radars: the PMWeatherAPI overlay, the PC radar's palettes, and the PC without the radar add-on. */
class RadarOverlayRenderTest {
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() {
        game = new CapturedHost();
        host = game.host;
        game.run("op 2", "setblock 3 64 0 pmweather:radar", "setblock 1 64 0 pmwueas:pc", "tick 200");
    }

    static List<BufferBuilder.Vertex> render(IRadarOverlay overlay, boolean canRender) {
        return host.renderRadar(overlay, canRender, new BlockPos(3, 64, 0));
    }

    @Test
    void overlayDrawsWarningPolygonsInConfiguredColours() {
        IRadarOverlay overlay = RadarOverlays.getOverlays().stream()
                .filter(o -> o.getModID().equals("pmwueas")).findFirst().orElseThrow();
        // With no warnings the overlay draws nothing. After a tornado warning and 40 ticks it
        // draws 4 quads in b3ff0000, which is the configured FF0000 with alpha B3.
        assertTrue(game.run("radar 3 64 0").contains("  [radar] pmwueas: 0 quads\n"));
        game.run("/pmwueas issue tor", "tick 40");
        assertTrue(game.run("radar 3 64 0").contains("  [radar] pmwueas: 4 quads, colours b3ff0000\n"));
        // After a relog the client holds no warnings until the next sync sends them again.
        assertTrue(game.run("relog", "radar 3 64 0").contains("  [radar] pmwueas: 0 quads\n"));   // left with the server
        game.run("tick 40");   // the next sync brings them back
        List<BufferBuilder.Vertex> v = render(overlay, true);
        assertEquals(16, v.size());   // four edges
        // Each vertex carries the configured colour, and every vertex lies within one unit of the
        // origin after the pose.
        assertTrue(v.stream().allMatch(x -> x.color() == 0xB3FF0000 && Math.abs(x.x()) < 1 && Math.abs(x.z()) < 1));
        // A colour change shows on the next render without a new sync; FF0000 is restored right
        // after.
        PolygonConfig.COLOR_TOR_INDICATED.set("00FF00");
        assertTrue(render(overlay, true).stream().allMatch(x -> x.color() == 0xB300FF00));
        PolygonConfig.COLOR_TOR_INDICATED.set("FF0000");
        // With canRender false, or with radar polygons turned off, the overlay writes no vertices.
        assertTrue(render(overlay, false).isEmpty());
        Config.SHOW_RADAR_POLYGONS.set(false);
        assertTrue(render(overlay, true).isEmpty());
        Config.SHOW_RADAR_POLYGONS.set(true);
    }

    @Test
    void palettesAtTheirThresholds() {
        assertEquals(0x123456, RadarColorTables.getReflectivity(4.9f, 0x123456));   // below the lowest echo: terrain
        assertEquals(0x04E9E7, RadarColorTables.getReflectivity(5f, 0x123456));
        assertEquals(0x02FD02, RadarColorTables.getReflectivity(20f, 0));
        // 7.5 must equal an even blend of the colour at 5 and 0x019FF4, so values between
        // thresholds are interpolated, not stepped.
        assertEquals(RadarColorTables.lerp(0.5f, 0x04E9E7, 0x019FF4), RadarColorTables.getReflectivity(7.5f, 0));
        assertEquals(0xFDFDFD, RadarColorTables.getReflectivity(90f, 0));
        assertEquals(0x777777, RadarColorTables.getVelocity(0f));
        assertEquals(0x00FF7F, RadarColorTables.getVelocity(-80f));
        assertEquals(0xFF6080, RadarColorTables.getVelocity(70f));
        assertEquals(0xF9B1D3, RadarColorTables.getMixedReflectivity(5f));
        assertEquals(0x0A0F6E, RadarColorTables.getSnowReflectivity(65f));
        // Each channel's midpoint of 0 and 255 is 127.5, which comes out as 0x80 (128). t = 2 is
        // clamped to the far colour.
        assertEquals(0x808080, RadarColorTables.lerp(0.5f, 0x000000, 0xFFFFFF));
        assertEquals(0xFFFFFF, RadarColorTables.lerp(2f, 0x000000, 0xFFFFFF));
    }

    @Test
    void withoutTheRadarAddOnCcEtAndColourTablesAreUnavailable() {
        // Mouse 130,36 is the CC cell, as in PcScreenTest. Without the add-on, CC and ET are both
        // drawn in ff555b60 and the Color Tables button is absent.
        String s = game.run("use 1 64 0", "screen", "mouse 130 36", "screen");
        assertTrue(s.contains("ff555b60 CC") && s.contains("ff555b60 ET") && !s.contains("Color Tables"), s);
        assertFalse(s.substring(s.lastIndexOf("screen: PCScreen")).contains("ffefffe0 CC"), s);   // the click left REF on
        game.run("key 256");
    }
}
