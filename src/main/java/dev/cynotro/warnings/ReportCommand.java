/*
 * Registers the /report command with tornado, hail and wind subcommands, through which players
 * confirm storms. Each handler rejects non-player sources, finds a storm, sets a spotter flag on
 * its TrackedStorm, messages the player and then passes the report to QuestBridgeHooks.fireReport.
 * Tornado reports need PMWeather and a tornado found in the player's view by TornadoDetector. Hail
 * and wind reports use the nearest tracked storm within 512 blocks, chosen by findNearestStorm.
 * Handlers return 1 on success and 0 on any failure.
 */
package dev.cynotro.warnings;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Spotter report commands for players to report ground truth
 */
public class ReportCommand {

    /**
     * Register the report command
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 0 lets any source through, so the player-only rule is checked inside
        // each handler. The bare /report has no executes, so only the three subcommands run.
        dispatcher.register(Commands.literal("report")
            .requires(source -> source.hasPermission(0)) // All players
            .then(Commands.literal("tornado")
                .executes(context -> reportTornado(context))
            )
            .then(Commands.literal("hail")
                .executes(context -> reportHail(context))
            )
            .then(Commands.literal("wind")
                .executes(context -> reportWind(context))
            )
        );
    }

    /**
     * Report a tornado - validates that the player is looking at an active tornado
     * IMPORTANT: This only works if PMWeather mod is installed
     */
    private static int reportTornado(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // Console and command-block sources stop here with 0, before getPlayer is called.
        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        ServerPlayer player = source.getPlayer();

        // Check if PMWeather is available (required for tornado detection)
        if (!TornadoDetector.isPMWeatherAvailable()) {
            // This check comes before findTornadoInPlayerView, because tornado detection depends
            // on PMWeather.
            source.sendFailure(Component.literal("§c[ERROR] PMWeather mod is not installed - tornado reporting unavailable"));
            return 0;
        }

        // Validate that the player is looking at a tornado
        TornadoDetector.TornadoInfo tornado = TornadoDetector.findTornadoInPlayerView(player);

        // A null result means no tornado was found in view, and the tip tells the player how to
        // aim.
        if (tornado == null) {
            player.sendSystemMessage(ColorUtils.parseColorCodes("&cThere is no tornado to report"));
            player.sendSystemMessage(ColorUtils.parseColorCodes("&7&oTIP: Look directly at the tornado. You must be within 512 blocks to report."));
            return 0;
        }

        // Tornado confirmed - mark it and tell the player
        TrackedStorm trackedStorm = StormTracker.getInstance().getStorm(tornado.stormId);
        // A detected tornado may have no matching tracked storm; the confirmation flag is then
        // skipped, but the report still succeeds.
        if (trackedStorm != null) {
            trackedStorm.setSpotterConfirmed(true);
        }

        player.sendSystemMessage(ColorUtils.parseColorCodes("&aYou have reported a Tornado"));

        // For an untracked tornado, the report uses the player's x and z with windspeed 0. For
        // example, a player at (100, 64, -40) reports x=100, z=-40, wind 0.
        double torX = trackedStorm != null ? trackedStorm.getPosition().x : player.position().x;
        double torZ = trackedStorm != null ? trackedStorm.getPosition().z : player.position().z;
        int torWind = trackedStorm != null ? trackedStorm.getWindspeed() : 0;
        // fireReport does nothing when no callback is set and swallows callback errors, so the
        // command still returns 1.
        QuestBridgeHooks.fireReport(
            player.getUUID(),
            player.getName().getString(),
            "tornado",
            tornado.stormId,
            torWind,
            torX,
            torZ
        );
        return 1;
    }

    /**
     * Report hail on the nearest tracked storm
     */
    private static int reportHail(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        ServerPlayer player = source.getPlayer();

        // Find the nearest tracked storm
        TrackedStorm nearestStorm = findNearestStorm(player);

        // Null means no tracked storm lies within 512 blocks of the player.
        if (nearestStorm == null) {
            player.sendSystemMessage(ColorUtils.parseColorCodes("&cThere is no hail to report"));
            return 0;
        }

        // Hail confirmed - mark it
        nearestStorm.setSpotterReportedHail(true);

        // The hail size is only shown to the player; the hook gets windspeed 0 for hail.
        String hailSize = WarningGenerator.estimateHailSize(nearestStorm);
        player.sendSystemMessage(ColorUtils.parseColorCodes("&aHail size of " + hailSize + " successfully reported!"));
        QuestBridgeHooks.fireReport(
            player.getUUID(),
            player.getName().getString(),
            "hail",
            nearestStorm.getId(),
            0,
            nearestStorm.getPosition().x,
            nearestStorm.getPosition().z
        );
        return 1;
    }

    /**
     * Report wind on the nearest tracked storm
     */
    private static int reportWind(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        ServerPlayer player = source.getPlayer();

        // Find the nearest tracked storm
        TrackedStorm nearestStorm = findNearestStorm(player);

        if (nearestStorm == null) {
            player.sendSystemMessage(ColorUtils.parseColorCodes("&cThere is no wind to report"));
            return 0;
        }

        // Wind confirmed - mark it
        nearestStorm.setSpotterReportedWind(true);

        // The storm's current windspeed is both shown as the gust and passed to the hook.
        int windSpeed = nearestStorm.getWindspeed();
        player.sendSystemMessage(ColorUtils.parseColorCodes("&aWind gust of " + windSpeed + " mph reported!"));
        QuestBridgeHooks.fireReport(
            player.getUUID(),
            player.getName().getString(),
            "wind",
            nearestStorm.getId(),
            windSpeed,
            nearestStorm.getPosition().x,
            nearestStorm.getPosition().z
        );
        return 1;
    }

    /**
     * Find the nearest tracked storm within range of the player
     */
    private static TrackedStorm findNearestStorm(ServerPlayer player) {
        StormTracker tracker = StormTracker.getInstance();
        // The distance limit is inclusive, so a storm exactly 512.0 blocks away still qualifies.
        double maxDistance = 512.0; // Max 512 blocks

        TrackedStorm nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (TrackedStorm storm : tracker.getTrackedStorms()) {
            double distance = storm.getPosition().distanceTo(player.position());
            // Strict less-than keeps the first storm found among equal distances. For example,
            // with storms at 300 and 600 blocks, the 300-block storm wins; if the only storm is at
            // 600, the result is null.
            if (distance < nearestDistance && distance <= maxDistance) {
                nearestDistance = distance;
                nearest = storm;
            }
        }

        return nearest;
    }
}
