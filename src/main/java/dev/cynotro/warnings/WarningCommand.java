/*
 * Registers a /storms chat command and builds its report for players and operators. Brigadier runs
 * canUseStorms to decide who may use the command and listStorms to run it. listStorms first checks
 * that the tracker can reach PMWeather, then prints a PMWU-AO status block, then several lines for
 * each tracked storm. The report uses the storm, warning and interop classes in this package and
 * only reads from them. It returns 0 when PMWeather is unavailable and 1 otherwise, even when no
 * storms are tracked.
 */
package dev.cynotro.warnings;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * Command for viewing tracked storms and their dBZ levels
 */
public class WarningCommand {

    // --- Permission node/s that are registered
    public static final PermissionNode<Boolean> STORMS_PERMISSION = new PermissionNode<>("pmwueas", "storms", PermissionTypes.BOOLEAN, (player, playerUUID, context) -> player != null && player.hasPermissions(2));

    /**
     * Adds the storms node to the permission system, so the PermissionAPI lookup in canUseStorms
     * can resolve it.
     */
    public static void onGatherPermissionNodes(PermissionGatherEvent.Nodes event){
        event.addNodes(STORMS_PERMISSION);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The command takes no arguments, so a bare /storms runs listStorms, and sources that fail
        // canUseStorms cannot use it.
        dispatcher.register(Commands.literal("storms")
            .requires(source -> canUseStorms(source))
            .executes(WarningCommand::listStorms)
        );
    }

    /**
     * Players are checked through the permission node, whose default resolver grants access at
     * permission level 2, while console and command-block sources are checked against level 2
     * directly.
     */
    private static boolean canUseStorms(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player != null) {
            // An installed permission handler can override the node's default, so a player may get
            // a different answer than the level check gives.
            return PermissionAPI.getPermission(player, STORMS_PERMISSION);
        }
        // Non-player sources (console, command blocks) need permission level 2
        return source.hasPermission(2);
    }

    private static int listStorms(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        StormTracker tracker = StormTracker.getInstance();

        // Nothing else is printed in this case, and returning 0 reports the command as
        // unsuccessful.
        if (!tracker.isPMWeatherAvailable()) {
            source.sendFailure(Component.literal("§cPMWeather not available"));
            return 0;
        }

        // AO integration status block (forecast feed / MD / Watch) so the
        // operator can tell at a glance whether PMWU-AO is wired up and what's active
        sendAoIntegrationStatus(source);

        // The list is fetched once, so the header count and the loop below see the same storms.
        var storms = tracker.getTrackedStorms();

        source.sendSuccess(() -> Component.literal("§6=== Tracked Storms (" + storms.size() + ") ==="), false);

        for (TrackedStorm storm : storms) {
            float peakDBZ = WarningGenerator.calculatePeakDBZ(storm);
            // Prefer the tier actually issued for this storm, falling back
            // to the instantaneous strength-based assessment for storms not warned on yet.
            WarningLevel issuedLevel = WarningSystem.getActiveWarningLevelForStorm(storm.getId());
            // For example, a storm issued TOR_CONFIRMED keeps showing that tier even if its
            // current strength would only rate SVR_WARNING.
            WarningLevel level = (issuedLevel != WarningLevel.NONE) ? issuedLevel
                    : WarningGenerator.calculateWarningLevel(storm);

            String info = String.format("§eStorm %d: §f%s stage %d, energy %d, maxStage %d",
                storm.getId(), storm.getStormTypeName(), storm.getStage(), storm.getEnergy(), storm.getMaxStage());
            source.sendSuccess(() -> Component.literal(info), false);

            // The colour character is placed after a section sign, so SVR_WARNING renders as §e
            // and NONE falls to §f.
            String dbzInfo = String.format("  §7Peak dBZ: §f%.0f §7→ §%s%s",
                peakDBZ,
                getColorCode(level),
                level == WarningLevel.NONE ? "No Warning" : level.getDisplayName());
            source.sendSuccess(() -> Component.literal(dbzInfo), false);

            // PMWU-AO phase, when active for this storm — otherwise fall back to occlusion
            PMWUAOInterop.StormPhase phase = PMWUAOInterop.queryPhase(storm.getId());
            if (phase != null) {
                int rs = phase.remainingSeconds();
                // For example, 125 seconds prints "2m 05s" and 45 seconds prints "45s".
                String timeStr = rs >= 60 ? String.format("%dm %02ds", rs / 60, rs % 60) : String.format("%ds", rs);
                String phaseInfo = String.format("  §6Phase: §f%s §7(%s remaining) §7· cycle %d/%d",
                        phase.name(), timeStr, phase.cycle() + 1, phase.maxCycles() + 1);
                source.sendSuccess(() -> Component.literal(phaseInfo), false);
            } else {
                String occlusionStatus = storm.isCycling() ? "§c§lOCCLUDING" : "§aNormal";
                // Occlusion is scaled by 100 and rounded, so 0.42 prints "42%".
                String occlusionInfo = String.format("  §7Occlusion: §f%.0f%% §7(%s§7)", storm.getOcclusion() * 100, occlusionStatus);
                source.sendSuccess(() -> Component.literal(occlusionInfo), false);
            }

            // The tornado line is added only for storms at stage 3 or higher.
            if (storm.getStage() >= 3) {
                String torInfo = String.format("  §cTornado: %d mph, width %.0f, ground %ds",
                    storm.getWindspeed(), storm.getWidth(), storm.getTornadoOnGroundSeconds());
                source.sendSuccess(() -> Component.literal(torInfo), false);
            }
        }

        // For an empty list the header reads "(0)" and is followed by this line.
        if (storms.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7No storms currently tracked"), false);
        }

        return 1;
    }

    /**
     * Shows whether PMWU-AO is installed, the day's forecast feed, and any active
     * Mesoscale Discussion / Weather Watch — gives an at-a-glance integration status.
     */
    private static void sendAoIntegrationStatus(CommandSourceStack source) {
        // Both checks are needed: the mod can be loaded while its accessors still failed to
        // resolve, and that case gets its own message.
        boolean loaded = ModList.get().isLoaded("pmwuao");
        boolean available = AOForecastInterop.isAvailable();

        source.sendSuccess(() -> Component.literal("§6=== PMWU-AO Integration ==="), false);

        if (!loaded) {
            source.sendSuccess(() -> Component.literal("§7Forecast: §8not installed §7(MDs/Watches disabled)"), false);
            return;
        }

        if (!available) {
            source.sendSuccess(() -> Component.literal(
                "§7Forecast: §c✗ loaded but accessors unresolved §7(version mismatch - see server log)"), false);
            return;
        }

        // AO is reachable and integration is live; report today's forecast + issuance status
        String severe = AOForecastInterop.severeDay1Name();
        long peak = AOForecastInterop.peakDayTime();
        // A negative peak time means no peak is known, so "n/a" is shown instead of a clock time.
        String peakStr = peak >= 0 ? formatClock(peak) : "n/a";
        source.sendSuccess(() -> Component.literal(
            "§7Forecast: §a✓ active  §7Day-1 Severe: §f" + (severe != null ? severe : "?")
                + " §7· Peak: §f" + peakStr), false);

        long mdIssued = MesoscaleDiscussionManager.issuedDayTime();
        long mdPlanned = MesoscaleDiscussionManager.plannedIssueDayTime();
        int mdProb = MesoscaleDiscussionManager.draftedWatchProbability();
        String mdLine;
        // Issued takes precedence over scheduled, and the watch probability is added only when it
        // is non-negative.
        if (mdIssued >= 0) {
            mdLine = "§7MD: §aissued §f" + formatClock(mdIssued)
                + (mdProb >= 0 ? " §7(watch prob " + mdProb + "%)" : "");
        } else if (mdPlanned >= 0) {
            mdLine = "§7MD: §escheduled §f" + formatClock(mdPlanned);
        } else {
            mdLine = "§7MD: §8none scheduled today";
        }
        // mdLine is assigned in branches and is not effectively final, so it is copied before the
        // lambda captures it.
        String mdLineF = mdLine;
        source.sendSuccess(() -> Component.literal(mdLineF), false);

        // A null watch type means no watch is active.
        WatchManager.WatchType watch = WatchManager.activeWatchType();
        String watchLine = watch != null
            ? "§7Watch: §f" + watch.name() + " §aactive"
            : "§7Watch: §8none active";
        source.sendSuccess(() -> Component.literal(watchLine), false);
    }

    /** Formats an AO dayTime (0 = 6AM) as a clock string like "2:30 PM". */
    private static String formatClock(long dayTime) {
        // The double modulo keeps negative values in range, so -1000 becomes 23000. The +6000
        // shift makes 0 read as 6:00 AM, and 8500 becomes 14500, giving hour 14 and minute
        // 500*60/1000 = 30, which prints "2:30 PM".
        long worldTime = ((dayTime % 24000) + 24000) % 24000;
        long adjusted = (worldTime + 6000) % 24000;
        int hours = (int) (adjusted / 1000);
        int minutes = (int) ((adjusted % 1000) * 60 / 1000);
        String ampm = hours >= 12 ? "PM" : "AM";
        hours = hours % 12;
        if (hours == 0) hours = 12;
        return String.format("%d:%02d %s", hours, minutes, ampm);
    }

    /**
     * NONE has no case and falls to white, so it is coloured the same as any level not listed
     * here.
     */
    private static char getColorCode(WarningLevel level) {
        return switch (level) {
            case TOR_EMERGENCY -> '5';
            case TOR_PDS -> 'd';
            case TOR_CONFIRMED, TOR_INDICATED -> 'c';
            case SVR_PDS, SVR_DESTRUCTIVE -> '6';
            case SVR_WARNING -> 'e';
            case STATEMENT -> '7';
            default -> 'f';
        };
    }
}
