// The example: does the host's part (what Minecraft with NeoForge would do) for the mod, on the stand-ins in stubs/.
// It starts the mod as NeoForge does, makes the overworld and one player with its client, then reads one host
// action a line from standard input (see README) and prints what the mod sends the player.
package example;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.cynotro.warnings.PMWUEas;
import dev.cynotro.warnings.WarningLevel;
import dev.cynotro.warnings.client.ClientWarningHandler;
import dev.cynotro.warnings.client.WarningTooltipOverlay;
import dev.cynotro.warnings.network.WarningNetworkHandler;
import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.StormType;
import dev.protomanly.pmweather.weather.WeatherHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.nullved.pmweatherapi.client.render.radar.IRadarOverlay;
import net.nullved.pmweatherapi.client.render.radar.RadarOverlays;
import net.nullved.pmweatherapi.client.render.radar.RadarRenderData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Holds one whole simulated game: the mod bus, the server with its overworld, the single player
 * and the client's Minecraft. Every run ends in report, which prints only what appeared since the
 * previous report.
 */
public class Host {
    /** Classes NeoForge would find by their @EventBusSubscriber annotation. */
    private static final Class<?>[] SUBSCRIBERS = {WarningTooltipOverlay.class, ClientWarningHandler.class};
    /** The width of a radar's display, in render units, handed to the radar overlays. */
    private static final float RADAR_DIAMETER = 2f;

    public final PrintStream out;
    /**
     * This is the mod's own event bus, separate from NeoForge.EVENT_BUS. The constructor posts the
     * registry and payload registration events here.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(PMWUEas.MODID);
    public final Minecraft mc = Minecraft.getInstance();
    public final MinecraftServer server;
    public final ServerLevel level;
    /**
     * One handler serves both sides. It is the server's manager for the overworld and also the
     * client's handler, so storms set with "storm" are seen by both.
     */
    public final WeatherHandler weather = new WeatherHandler();
    public final ServerPlayer player;
    /**
     * Each counter is an index into a list that only grows. report prints from that index onward
     * and then advances it, so every entry is printed once.
     */
    private int chatSeen, consoleSeen, soundsSeen, payloadsSeen;
    /**
     * The screen seen at the last report, compared by identity.
     */
    private Screen lastScreen;

    /** Starts the game with the mod; addOns are the ids of the optional add-ons installed (pmwuao, pmwure). */
    public Host(PrintStream out, String... addOns) {
        this.out = out;
        // The add-on ids are listed as loaded before the mod's constructor runs.
        ModList.get().loadedMods.addAll(List.of(addOns));
        ModList.get().loadedMods.add("pmweather");
        ModList.get().loadedMods.add("pmweatherapi");
        // PMWeather's blocks subscribe to the mod bus before any RegisterEvent is posted below.
        dev.protomanly.pmweather.block.ModBlocks.register(modBus);
        new PMWUEas(modBus, container);
        for (Class<?> c : SUBSCRIBERS) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            // A class without the annotation, or one whose annotation does not name the client, is
            // skipped. The class itself is registered, so its static handlers are the ones called.
            if (sub != null && List.of(sub.value()).contains(Dist.CLIENT)) NeoForge.EVENT_BUS.register(c);
        }
        // Each registry gets one RegisterEvent, in this order: sounds, blocks, block entity types,
        // items, creative tabs.
        for (Registry<?> registry : List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.BLOCK,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.ITEM, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        // Configs are loaded from ./config before the server exists.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, Path.of("config"));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, Path.of("config"));

        server = new MinecraftServer();
        level = server.overworld();
        GameBusEvents.MANAGERS.put(level.dimension(), weather);
        GameBusClientEvents.weatherHandler = weather;
        // Commands are registered, then the permission API is set up, then the server-starting
        // event is posted.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        PermissionAPI.initializePermissionAPI();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));

        // The player gets a new random UUID on every run and starts at the centre of a block.
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Dev"));
        player.setPos(0.5, 64, 0.5);
        // The client level wraps the server level, and the client player shares the server
        // player's profile.
        mc.level = new ClientLevel(level);
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        login();
        // Prints whatever the login produced.
        report();
    }

    public static void main(String[] args) throws Exception {
        // Each command-line argument is the id of an installed add-on.
        Host host = new Host(System.out, args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines and lines starting with "#" are neither echoed nor run.
            if (line.isBlank() || line.startsWith("#")) continue;
            host.out.println("> " + line);
            try {
                host.run(line.trim());
            } catch (RuntimeException | LinkageError e) {
                host.out.println("  ! " + e);
            }
        }
    }

    /** Runs one host action and prints what it caused. */
    public void run(String line) {
        String[] a = line.split("\\s+");
        // Input actions first draw one frame, so the screen is rendered before the input reaches
        // it.
        if (List.of("mouse", "click", "type", "key").contains(a[0])) frame();
        switch (a[0]) {
            // substring(8) drops "console " (eight characters). For example, "console town list"
            // runs "town list" as the server. A bare "console" throws and is caught by main.
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(8).trim());
            case "op" -> server.getPlayerList().op(player.getGameProfile(), Integer.parseInt(a[1]));
            case "tick" -> {
                // Each tick runs the weather, then the server, then the client as the client side.
                // A report after each tick shows which tick caused what.
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    weather.tick();
                    server.tickServer(() -> true);
                    EffectiveSide.runAs(LogicalSide.CLIENT, mc::tick);
                    report();
                }
            }
            case "time" -> level.setDayTime(Long.parseLong(a[1]));
            case "relog" -> {
                // Logging out runs client side first, then server side. The player is removed and
                // clientPlayer is cleared before login places the player again.
                client(() -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()));
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                server.getPlayerList().remove(player);
                PacketDistributor.clientPlayer = null;
                login();
            }
            case "tp" -> {
                // Height is kept, and the client player copies the server player's position.
                player.setPos(Double.parseDouble(a[1]), player.getY(), Double.parseDouble(a[2]));
                mc.player.setPos(player.getX(), player.getY(), player.getZ());
            }
            case "look" -> {
                double dx = Double.parseDouble(a[1]) - player.getX(), dz = Double.parseDouble(a[2]) - player.getZ();
                // Yaw comes from atan2(-dx, dz). A target 10 blocks south (dx 0, dz 10) gives 0.
                // One 10 blocks east (dx 10, dz 0) gives -90. One north gives 180.
                float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                player.setYRot(yaw);
                mc.player.setYRot(yaw);
            }
            // The form is "setblock x y z id [property=value]".
            case "setblock" -> setBlock(pos(a, 1), a[4], a.length > 5 ? a[5] : null);
            case "block" -> out.println("  block: " + level.getBlockState(pos(a, 1)));
            case "radar" -> {
                for (IRadarOverlay overlay : RadarOverlays.getOverlays()) {
                    Set<String> colours = new TreeSet<>();
                    // canRender is always true here. Each overlay gets fresh buffers, so the
                    // vertices are only its own.
                    List<BufferBuilder.Vertex> drawn = renderRadar(overlay, true, pos(a, 1));
                    // The TreeSet removes repeated colours and sorts them. Each colour is printed
                    // as eight hex digits.
                    drawn.forEach(v -> colours.add(String.format("%08x", v.color())));
                    // Every four vertices count as one quad, so 8 vertices print "2 quads".
                    out.printf("  [radar] %s: %d quads%s%n", overlay.getModID(), drawn.size() / 4,
                            colours.isEmpty() ? "" : ", colours " + String.join(" ", colours));
                }
            }
            // parseBoolean gives false for anything except "true" in any case.
            case "requirewsr88d" -> ServerConfig.requireWSR88D = Boolean.parseBoolean(a[1]);
            case "break" -> {
                BlockPos pos = pos(a, 1);
                BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player));
                // The block is removed only if no listener cancelled the event.
                if (!event.isCanceled()) level.removeBlock(pos, false);
            }
            case "use" -> {
                BlockPos pos = pos(a, 1);
                // The hit is at the block's centre, on its top face.
                out.println("  use: " + level.getBlockState(pos).useWithoutItem(level, player,
                        new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false)));
            }
            case "give" -> player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]))));
            case "useitem" -> player.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(level, player, InteractionHand.MAIN_HAND);
            case "storm" -> storm(a);
            // No storm with that id leaves the list unchanged.
            case "nostorm" -> weather.getStorms().removeIf(s -> s.ID == Long.parseLong(a[1]));
            case "ao" -> Addons.set(a);
            case "screen" -> printScreen();
            // substring(6) drops "click ", leaving the label prefix to search for.
            case "click" -> click(line.substring(6).trim());
            case "mouse" -> client(() -> mc.screen.mouseClicked(Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                    a.length > 3 ? Integer.parseInt(a[3]) : 0));
            // Edit boxes are indexed in the screen's child order.
            case "type" -> {
                List<EditBox> boxes = new ArrayList<>();
                mc.screen.children().forEach(c -> { if (c instanceof EditBox b) boxes.add(b); });
                // A limit of 3 keeps the spaces in the text, so "type 0 Big Town" sets "Big Town".
                // Leaving out the text clears the box.
                String[] parts = line.split("\\s+", 3);
                client(() -> boxes.get(Integer.parseInt(a[1])).setValue(parts.length > 2 ? parts[2] : ""));
            }
            case "config" -> client(() -> mc.setScreen(container.getCustomExtension(IConfigScreenFactory.class)
                    .orElseThrow().createScreen(container, mc.screen)));
            // The key code is sent with a scancode of 0 and no modifiers.
            case "key" -> client(() -> mc.screen.keyPressed(Integer.parseInt(a[1]), 0, 0));
            default -> {
                // Only a line starting with "/" is run as a command, and it runs as the player
                // with the slash passed along.
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown action: " + a[0]);
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            }
        }
        // Runs even after a tick, though by then each tick has already reported its own output.
        report();
    }

    private void login() {
        // The player is placed before clientPlayer is set, and the logged-in event is posted last.
        server.getPlayerList().placeNewPlayer(player);
        PacketDistributor.clientPlayer = player;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void client(Runnable task) {
        // Code that asks EffectiveSide runs its client branch while the task runs.
        EffectiveSide.runAs(LogicalSide.CLIENT, task);
    }

    /** Renders one overlay over the radar at pos as PMWeatherAPI's radar renderer does, on the client; returns what it drew. */
    public List<BufferBuilder.Vertex> renderRadar(IRadarOverlay overlay, boolean canRender, BlockPos pos) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // The block entity is read from the client level at pos.
        client(() -> overlay.render(canRender, new RadarRenderData(mc.level.getBlockEntity(pos), RADAR_DIAMETER,
                new PoseStack(), buffers)));
        List<BufferBuilder.Vertex> vertices = new ArrayList<>();
        // Vertices from all buffers are flattened into one list in the order the map yields them.
        buffers.buffers.values().forEach(b -> vertices.addAll(b.vertices));
        return vertices;
    }

    /** Draws the open screen once, unprinted, as the game does every frame before input reaches it. */
    private void frame() {
        // The mouse at -1,-1 is off every widget, and partial tick is 0. The drawn output is
        // thrown away.
        if (mc.screen != null) client(() -> mc.screen.render(new GuiGraphics(), -1, -1, 0));
    }

    private static BlockPos pos(String[] a, int i) {
        // Reads a[i], a[i+1] and a[i+2] as x, y and z.
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setBlock(BlockPos pos, String id, String prop) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        BlockState state = block.defaultBlockState();
        if (prop != null) {
            String[] kv = prop.split("=");
            Property p = block.getStateDefinition().getProperty(kv[0]);
            // Raw types are needed because the property's value type is known only at run time. A
            // value the property does not accept throws from orElseThrow.
            state = state.setValue(p, (Comparable) p.getValue(kv[1]).orElseThrow());
        }
        level.setBlockAndUpdate(pos, state);
    }

    private void storm(String[] a) {
        long id = Long.parseLong(a[1]);
        // A storm with this id is reused if one exists; otherwise a new one is added to the
        // handler's list.
        Storm s = weather.getStorms().stream().filter(x -> x.ID == id).findFirst().orElseGet(() -> {
            Storm n = new Storm(id);
            weather.getStorms().add(n);
            return n;
        });
        // The key=value pairs apply in order. An unknown key throws, but the pairs before it stay
        // applied.
        for (int i = 2; i < a.length; i++) {
            String[] kv = a[i].split("=");
            String v = kv[1];
            switch (kv[0]) {
                case "type" -> {
                    // A type is chosen by matching its shader id. If none matches, the storm's
                    // type is left unchanged.
                    for (StormType t : StormType.values()) if (t.getShaderId() == Integer.parseInt(v)) s.stormType = t;
                }
                case "stage" -> s.stage = Integer.parseInt(v);
                case "maxStage" -> s.maxStage = Integer.parseInt(v);
                case "energy" -> s.energy = Integer.parseInt(v);
                case "windspeed" -> {
                    s.windspeed = Integer.parseInt(v);
                    // The maximum only rises. "windspeed=50 windspeed=30" leaves windspeed 30 and
                    // maxWindspeed 50.
                    s.maxWindspeed = Math.max(s.maxWindspeed, s.windspeed);
                }
                case "width" -> s.width = Float.parseFloat(v);
                case "x" -> s.position = new Vec3(Double.parseDouble(v), s.position.y, s.position.z);
                case "z" -> s.position = new Vec3(s.position.x, s.position.y, Double.parseDouble(v));
                // Setting either horizontal velocity also sets the vertical velocity to 0.
                case "vx" -> s.velocity = new Vec3(Double.parseDouble(v), 0, s.velocity.z);
                case "vz" -> s.velocity = new Vec3(s.velocity.x, 0, Double.parseDouble(v));
                case "ground" -> s.tornadoOnGroundTicks = Integer.parseInt(v);
                case "occlusion" -> s.occlusion = Float.parseFloat(v);
                case "dead" -> s.dead = Boolean.parseBoolean(v);
                default -> throw new IllegalArgumentException("unknown storm key: " + kv[0]);
            }
        }
    }

    /** Draws the open screen and the HUD, and prints the text drawn (position, colour, text). */
    private void printScreen() {
        // Separate GuiGraphics objects keep HUD text and screen text under their own headings.
        GuiGraphics hud = new GuiGraphics(), g = new GuiGraphics();
        client(() -> {
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
            if (mc.screen != null) mc.screen.render(g, -1, -1, 0);
        });
        printText("hud", hud);
        printText("screen: " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()), g);
        if (mc.screen != null) {
            for (var c : mc.screen.children()) {
                // Hidden widgets are skipped. An edit box shows its value, and any other widget
                // that is not active is marked "(inactive)".
                if (c instanceof AbstractWidget w && w.visible) {
                    out.printf("  [%s] at %d,%d%s%n", plain(w.getMessage()), w.getX(), w.getY(),
                            w instanceof EditBox b ? " = " + b.getValue() : w.active ? "" : " (inactive)");
                }
            }
        }
    }

    private void printText(String heading, GuiGraphics g) {
        out.println("  " + heading);
        for (GuiGraphics.Drawn d : g.drawn) {
            // Blank text is skipped. Coordinates are truncated to whole numbers, and § codes are
            // removed.
            if (d.text() != null && !d.text().isBlank()) {
                out.printf("  | %4d %4d %08x %s%n", (int) d.x0(), (int) d.y0(), d.color(), d.text().replaceAll("\u00a7.", ""));
            }
        }
    }

    private void click(String label) {
        for (var c : mc.screen.children()) {
            // The first visible, active widget whose plain label starts with the text is clicked.
            // "Save" would match "Save and Close" if that widget comes first.
            if (c instanceof AbstractWidget w && w.visible && w.active && plain(w.getMessage()).startsWith(label)) {
                // Clicks the centre with the left button. A widget at 10,20 that is 100 by 20 is
                // clicked at 60.0, 30.0.
                client(() -> mc.screen.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0));
                return;
            }
        }
        throw new IllegalArgumentException("no active button starting with " + label);
    }

    private static String plain(Component c) {
        // Removes each § together with the character after it.
        return c.getString().replaceAll("\u00a7.", "");
    }

    /** Prints what reached the player, the console and the client since the last report. */
    public void report() {
        while (chatSeen < player.chat.size()) out.println("  [chat] " + plain(player.chat.get(chatSeen++)));
        while (consoleSeen < server.consoleOutput.size()) out.println("  [console] " + plain(server.consoleOutput.get(consoleSeen++)));
        while (payloadsSeen < PacketDistributor.delivered.size()) {
            var payload = PacketDistributor.delivered.get(payloadsSeen++);
            String id = payload.type().id().getPath();
            if (payload instanceof WarningNetworkHandler.WarningAlertPacket w) {
                // Warning alerts print their level's display name and short message.
                out.println("  [alert] " + WarningLevel.fromOrdinal(w.levelOrdinal()).getDisplayName() + ": " + w.shortMessage());
            } else if (!id.endsWith("sync")) {
                out.println("  [payload] " + id);
            }
        }
        List<SoundInstance> played = mc.getSoundManager().played;
        while (soundsSeen < played.size()) {
            SoundInstance s = played.get(soundsSeen++);
            out.println("  [sound] " + s.getLocation() + " volume " + s.getVolume());
        }
        // Compared by identity, so a new screen of the same class is reported again.
        if (mc.screen != lastScreen) {
            lastScreen = mc.screen;
            out.println("  [screen] " + (mc.screen == null ? "closed" : "opened " + mc.screen.getClass().getSimpleName()));
        }
    }
}
