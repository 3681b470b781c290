/*
 * Registers the read-only subcommands under the pmwueas root and turns each into chat lines for
 * the caller. Status and radars need permission level 2 and print multi-line summaries from
 * WarningSystem. Warnings and tornadoes are open to any player and list what is near that player.
 * Every handler returns 1 when it sends output, and the two player-only handlers return 0 when the
 * source is not a player.
 */
package dev.cynotro.warnings;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /pmwueas status|radars|warnings|tornadoes — read-outs of the warning system's state.
 */
public final class WeatherInfoCommands {

    private WeatherInfoCommands() {}

    /**
     * The pmwueas root is shared with IssueCommand, so requirements sit on the subcommands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier merges literal nodes that share a name, so these children join the same
        // pmwueas node as IssueCommand's; a requires on the root would gate those commands too.
        dispatcher.register(Commands.literal("pmwueas")
            .then(Commands.literal("status")
                .requires(source -> source.hasPermission(2))
                .executes(context -> sendLines(context.getSource(), WarningSystem.getStatusSummary())))
            .then(Commands.literal("radars")
                .requires(source -> source.hasPermission(2))
                .executes(context -> sendLines(context.getSource(), WarningSystem.getRadarStatusSummary())))
            .then(Commands.literal("warnings")
                .executes(WeatherInfoCommands::listWarnings))
            .then(Commands.literal("tornadoes")
                .executes(WeatherInfoCommands::listTornadoes))
        );
    }

    /**
     * The summary text is split on newlines so that each line is its own chat message; for
     * example, "A\nB" sends two messages. The false argument keeps these read-outs from being
     * broadcast to other operators.
     */
    private static int sendLines(CommandSourceStack source, String text) {
        for (String line : text.split("\n")) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    private static int listWarnings(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        // getPlayer returns null for the console and command blocks, which have no position to
        // search around.
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        List<IssuedWarning> warnings = WarningSystem.getWarningsNear(player.serverLevel(), player.position());
        if (warnings.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7No active warnings near you"), false);
            return 1;
        }
        source.sendSuccess(() -> Component.literal("§6=== Warnings near you (" + warnings.size() + ") ==="), false);
        for (IssuedWarning warning : warnings) {
            // A warning is listed when it is near the player, but "inside" is only shown when the
            // player's exact position falls within its area.
            String where = warning.containsPosition(player.position()) ? "§cyou are inside" : "§enearby";
            String line = "§f" + warning.getLevel().getDisplayName() + " §7#" + warning.getWarningId()
                    + (warning.isManual() ? " (manual)" : "") + " · " + where;
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    private static int listTornadoes(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        List<TornadoDetector.TornadoInfo> tornadoes = TornadoDetector.getAllTornadoes(player);
        if (tornadoes.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7No active tornadoes"), false);
            return 1;
        }
        source.sendSuccess(() -> Component.literal("§6=== Active Tornadoes (" + tornadoes.size() + ") ==="), false);
        for (TornadoDetector.TornadoInfo tornado : tornadoes) {
            // %.0f rounds the distance to whole blocks, for example 152.6 becomes "153 blocks".
            String line = String.format("§cTornado (storm %d): §f%.0f blocks %s, %d mph",
                    tornado.stormId, tornado.distance, tornado.direction, tornado.windspeed);
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }
}
