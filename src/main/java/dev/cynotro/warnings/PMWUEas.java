package dev.cynotro.warnings;

import com.mojang.logging.LogUtils;

import dev.cynotro.warnings.block.ModBlocks;
import dev.cynotro.warnings.client.ClientModSetup;
import dev.cynotro.warnings.client.PMWeatherAPICompat;
import dev.cynotro.warnings.network.WarningNetworkHandler;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(PMWUEas.MODID)
public class PMWUEas {
    // Define mod id in a common place for everything to reference
    public static final String MODID = "pmwueas";
    public static final Logger LOGGER = LogUtils.getLogger();

    // Creative Mode Tab Setup
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The icon and item suppliers read the ModBlocks holders only when the tab is built, which
     * happens after block registration. The tab lists exactly the receiver and the PC.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB =
        CREATIVE_TABS.register("pmwueas",
            () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.pmwueas"))
                .icon(() -> new ItemStack(ModBlocks.EAS_RECEIVER.get()))
                .displayItems((parameters, output) -> {
                    output.accept(ModBlocks.EAS_RECEIVER.get());
                    output.accept(ModBlocks.PC.get());
                })
                .build()
        );

    // The constructor for the mod class is the first code that is run when your mod is loaded.
    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public PMWUEas(IEventBus modEventBus, ModContainer modContainer) {
        // Register our mod's ModConfigSpec so that FML can create and load the config file for us
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "PMWU-EAS/pmwu-eas.toml");

        // Register client polygon config (client-only, won't load on dedicated servers)
        modContainer.registerConfig(ModConfig.Type.CLIENT, PolygonConfig.SPEC, "PMWU-EAS/pmwu-polygons.toml");

        // Register our mod's deferred registries
        ModBlocks.register(modEventBus);
        ModSounds.register(modEventBus);
        // Without attaching CREATIVE_TABS to the mod bus, CREATIVE_TAB is never registered and the
        // tab never appears.
        CREATIVE_TABS.register(modEventBus);

        // Register network packets
        modEventBus.register(WarningNetworkHandler.class);

        // Register the WarningSystem for game events
        NeoForge.EVENT_BUS.register(WarningSystem.class);

        // Register the MesoscaleDiscussionManager for game ticks
        NeoForge.EVENT_BUS.register(MesoscaleDiscussionManager.class);

        // Register the WatchManager for game ticks and player login/logout warnings
        NeoForge.EVENT_BUS.register(WatchManager.class);

        // Register this class for command registration and server start events
        NeoForge.EVENT_BUS.register(this);

        // Register command permission nodes
        NeoForge.EVENT_BUS.addListener(WarningCommand::onGatherPermissionNodes);
        // Both commands declare permission nodes through this event, so each needs its own
        // listener. Otherwise their nodes are not gathered.
        NeoForge.EVENT_BUS.addListener(IssueCommand::onGatherPermissionNodes);

        // Client-side setup (config screen and overlays)
        if (FMLEnvironment.dist.isClient()) {
            // Reached only on the physical client, so ClientModSetup and the overlay code are
            // never called on a dedicated server.
            registerClientConfigScreen(modContainer);
            registerPMWeatherAPIOverlay();
        }
    }

    /**
     * Register the client config screen
     */
    private void registerClientConfigScreen(ModContainer modContainer) {
        ClientModSetup.registerConfigScreen(modContainer);
    }

    /**
     * Conditionally register the PMWeather API overlay if the mod is present
     */
    private void registerPMWeatherAPIOverlay() {
        // Probing for the class by name keeps PMWeatherAPICompat from being called when
        // PMWeatherAPI is absent. A missing class only skips the overlay, and mod loading
        // continues.
        try {
            // Check if PMWeatherAPI overlay registration class exists
            Class.forName("net.nullved.pmweatherapi.client.render.radar.RadarOverlays");
            // If we get here, PMWeatherAPI is present
            PMWeatherAPICompat.registerOverlay();
        } catch (ClassNotFoundException ignored) {
            // PMWeatherAPI not present, skip overlay registration
        }
    }

    /**
     * Delivered because the instance is registered on NeoForge.EVENT_BUS in the constructor. Each
     * firing adds the four root commands to that dispatcher (two classes share /pmwueas).
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        WarningCommand.register(event.getDispatcher());
        ReportCommand.register(event.getDispatcher());
        WeatherInfoCommands.register(event.getDispatcher());
        TownCommand.register(event.getDispatcher());
        IssueCommand.register(event.getDispatcher());
    }

    /**
     * Only logs the status of the two integrations. Nothing here changes behaviour.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Check for AO Forecast mod integration
        AOForecastInterop.logIntegrationStatus();

        // Check for PMWU-AO integration
        PMWUAOInterop.logIntegrationStatus();
    }

}
