/*
 * Drives the warnings mod's config screens through a captured client host and checks what Save and
 * Cancel do to the config values and to the TOML files on disk. Both files are read once before
 * any test and written back after all of them, because Save rewrites them in place. The Config
 * values are static and outlive a single test, so a test that changes one that later tests rely on
 * sets it back.
 */
package dev.cynotro.warnings.client;

import dev.cynotro.warnings.Config;
import dev.cynotro.warnings.PolygonConfig;
import dev.cynotro.warnings.WarningLevel;
import dev.cynotro.warnings.CapturedHost;
import example.Host;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.util.thread.EffectiveSide;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** WarningsConfigScreen (from the mods list) and PolygonConfigScreen (opened in code). */
class ConfigScreenTest {
    static final Path EAS = Path.of("config/PMWU-EAS/pmwu-eas.toml"), POLYGONS = Path.of("config/PMWU-EAS/pmwu-polygons.toml");
    static byte[] easFile, polygonsFile;
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() throws IOException {
        game = new CapturedHost();
        host = game.host;
        easFile = Files.readAllBytes(EAS);
        polygonsFile = Files.readAllBytes(POLYGONS);
    }

    /** The files are shared with every other run: put back what was there. */
    @AfterAll
    static void restore() throws IOException {
        Files.write(EAS, easFile);
        Files.write(POLYGONS, polygonsFile);
    }

    @Test
    void saveClampsWritesTheFileAndTheServerReadsIt() throws IOException {
        // The typed values are 9.5, 50, abc and 7. The lines checked below show a volume of 5.0, a
        // radius of 100.0 and cooldowns of 60 and 7. So out-of-range numbers are clamped on Save,
        // and text that is not a number does not replace the stored value.
        game.run("config", "click Chat Warnings", "type 0 9.5", "type 1 50", "type 2 abc", "type 3 7", "click Save");
        assertNull(host.mc.screen);
        String file = Files.readString(EAS);
        for (String line : new String[]{"show_chat = false", "eas_alert_volume = 5.0", "radius = 100.0",
                "warning_cooldown = 60", "upgrade_cooldown = 7"}) {
            assertTrue(file.contains(line), line);
        }
        // The server side must read the saved show_chat = false: the manual issue succeeds, but no
        // chat [alert] line is printed.
        String s = game.run("op 2", "give pmwueas:eas_receiver", "/pmwueas issue svr");
        assertTrue(s.contains("Issued manual") && !s.contains("[alert]"), s);   // chat warnings are off
        // Later tests expect chat warnings, so the shared static value is turned back on.
        Config.SHOW_CHAT_WARNINGS.set(true);
    }

    @Test
    void cancelDiscards() {
        boolean enabled = Config.WARNING_SYSTEM_ENABLED.get();
        double volume = Config.EAS_ALERT_VOLUME.get();
        // 0.25 is typed and then dropped by Cancel, so both values read beforehand must be
        // unchanged.
        game.run("config", "click Warning System", "type 0 0.25", "click gui.cancel");
        assertNull(host.mc.screen);
        assertEquals(enabled, Config.WARNING_SYSTEM_ENABLED.get());
        assertEquals(volume, Config.EAS_ALERT_VOLUME.get());
    }

    @Test
    void numbersShowAsSaveReadsThemInADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // In the German locale 0.75 formats as 0,75. The screen must still show 0.75, the form
        // that Save parses back.
        Locale.setDefault(Locale.GERMANY);
        try {
            Config.EAS_ALERT_VOLUME.set(0.75);
            String shown = game.run("config", "screen", "click gui.cancel");
            assertTrue(shown.contains("= 0.75"), shown);
        } finally {
            // The default locale is JVM-wide, so it is restored even when the assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    void polygonScreenSavesColoursAndClampsOpacity() throws IOException {
        // This screen is opened in code rather than from the mods list, on the logical client and
        // with a null parent.
        EffectiveSide.runAs(LogicalSide.CLIENT, () -> host.mc.setScreen(new PolygonConfigScreen(null)));
        // Opacity 1.5 is clamped to 1.0, 00ff00 becomes the tornado-indicated colour, and xyz is
        // not a colour, so the statement colour keeps FFE4B5.
        game.run("type 0 1.5", "type 6 00ff00", "type 2 xyz", "click Save");
        assertNull(host.mc.screen);
        assertEquals(1.0f, PolygonConfig.getPolygonOpacity());
        assertEquals(0x00FF00, PolygonConfig.getColorForLevel(WarningLevel.TOR_INDICATED));
        assertEquals(0xFFE4B5, PolygonConfig.getColorForLevel(WarningLevel.STATEMENT));
        // Lower-case hex input is saved upper-case and quoted in the polygons file.
        assertTrue(Files.readString(POLYGONS).contains("tor_indicated = \"00FF00\""));
    }
}
