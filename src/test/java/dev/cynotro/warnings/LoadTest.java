/*
 * Checks what loading the mod registers. Both config files are deleted before the one host is
 * built, so the files found afterwards were written fresh with defaults. The test reads the
 * registries for blocks, items, block entity types, the sound and the creative tab, and counts
 * payload types in each direction. It also asks the permission API about two nodes, runs console
 * commands to show that the game-bus listeners answer, and checks the client config screen and
 * radar overlay.
 */
package dev.cynotro.warnings;

import dev.cynotro.warnings.block.ModBlocks;
import dev.cynotro.warnings.client.WarningsConfigScreen;
import example.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.nullved.pmweatherapi.client.render.radar.RadarOverlays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** What the constructor (and the events NeoForge then fires) registers. */
class LoadTest {
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The common config file and the client polygon config file.
     */
    static final Path COMMON = Path.of("config/PMWU-EAS/pmwu-eas.toml"), CLIENT = Path.of("config/PMWU-EAS/pmwu-polygons.toml");
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // Deleting them first means the checks below prove that the host's startup created them.
        Files.deleteIfExists(COMMON);
        Files.deleteIfExists(CLIENT);
        host = new Host(new PrintStream(out, true));
    }

    @Test
    void constructorRegistersEverything() throws Exception {
        // 30 is the default cooldown that AutoWarningTest restores.
        assertTrue(Files.readString(COMMON).contains("upgrade_cooldown = 30"));
        assertTrue(Files.exists(CLIENT));

        assertEquals("pmwueas:pc", BuiltInRegistries.BLOCK.getKey(ModBlocks.PC.get()).toString());
        assertEquals("pmwueas:radar_overlay", BuiltInRegistries.BLOCK.getKey(ModBlocks.RADAR_OVERLAY.get()).toString());
        assertEquals("pmwueas:eas_receiver", BuiltInRegistries.ITEM.getKey(ModBlocks.EAS_RECEIVER.get()).toString());
        assertEquals("pmwueas:pc", BuiltInRegistries.ITEM.getKey(ModBlocks.PC_ITEM.get()).toString());
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(ModBlocks.PC_BE.get()));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(ModBlocks.RADAR_OVERLAY_BE.get()));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("pmwueas:warning_tone")));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("pmwueas:pmwueas"));
        // The tab's contents must be built before getDisplayItems returns them: the receiver, then
        // the PC item.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        assertEquals(List.of(ModBlocks.EAS_RECEIVER.get(), ModBlocks.PC_ITEM.get()),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());

        // Only ids in the pmwueas namespace are counted: nine toward the client and four toward
        // the server.
        assertEquals(9, PayloadRegistrar.TO_CLIENT.keySet().stream().filter(id -> id.getNamespace().equals("pmwueas")).count());
        assertEquals(4, PayloadRegistrar.TO_SERVER.keySet().stream().filter(id -> id.getNamespace().equals("pmwueas")).count());

        // Both nodes were gathered (an unregistered node throws); neither is granted without op.
        assertFalse(PermissionAPI.getPermission(host.player, WarningCommand.STORMS_PERMISSION));
        assertFalse(PermissionAPI.getPermission(host.player, IssueCommand.ISSUE_PERMISSION));

        // Game-bus listeners: the commands answer and the server tick reads the weather mod's storms.
        host.run("storm 1 type=0 stage=2 maxStage=2 energy=10 x=3000 z=3000");
        host.run("tick 20");
        host.run("console /storms");
        // /report run from the console is refused because it needs a player.
        host.run("console /report hail");
        host.run("console /town list");
        host.run("console /pmwueas status");
        String s = out.toString();
        assertTrue(s.contains("[console] Storm 1: Supercell stage 2"), s);
        assertTrue(s.contains("[console] This command can only be used by players"), s);
        assertTrue(s.contains("[console] === Towns"), s);
        assertTrue(s.contains("[console] === Warning System Status ==="), s);

        // Client: the config screen for the mods list, and the radar overlay.
        assertInstanceOf(WarningsConfigScreen.class, host.container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow().createScreen(host.container, null));
        // This mod's overlay is the only one registered.
        assertEquals(List.of(PMWUEas.MODID), RadarOverlays.getOverlays().stream().map(o -> o.getModID()).toList());
    }
}
