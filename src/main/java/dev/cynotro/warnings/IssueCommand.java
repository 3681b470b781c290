/*
 * Registers the command /pmwueas issue <level>. A requires check admits players through the
 * PermissionAPI node and other sources at permission level 2. Running the command builds an
 * IssuedWarning centred on the player, names the location from town data or falls back to
 * coordinates, and fills the text parameters with per-level defaults. It then hands the warning
 * and the parameters to WarningSystem.issueManualWarning. The node is made known to PermissionAPI
 * through onGatherPermissionNodes, which must run before canIssue queries it.
 */
package dev.cynotro.warnings;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * /pmwueas issue <level> — issue a manual warning centred at the player.
 * Gated by NeoForge permission pmwueas.issue.
 */
public final class IssueCommand {

    private IssueCommand() {}

    /**
     * When no permission handler overrides it, the node is granted only to an online player with
     * permission level 2 or higher.
     */
    public static final PermissionNode<Boolean> ISSUE_PERMISSION = new PermissionNode<>(
            "pmwueas", "issue", PermissionTypes.BOOLEAN,
            (player, playerUUID, context) -> player != null && player.hasPermissions(2));

    /**
     * These keys are only tab suggestions. levelFromKey also accepts longer aliases such as
     * "statement" and "tor_pds", which are not suggested.
     */
    private static final List<String> LEVEL_KEYS = List.of(
            "sps", "svr", "considerable", "destructive", "tor", "observed", "pds", "emergency");

    public static void onGatherPermissionNodes(PermissionGatherEvent.Nodes event) {
        event.addNodes(ISSUE_PERMISSION);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pmwueas")
                .then(Commands.literal("issue")
                        .requires(IssueCommand::canIssue)
                        .then(Commands.argument("level", StringArgumentType.word())
                                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider
                                        .suggest(LEVEL_KEYS, b))
                                .executes(IssueCommand::issue))));
    }

    /**
     * Sources that fail this check do not see the subcommand and cannot run it.
     */
    private static boolean canIssue(CommandSourceStack src) {
        ServerPlayer player = src.getPlayer();
        if (player != null) {
            return PermissionAPI.getPermission(player, ISSUE_PERMISSION);
        }
        return src.hasPermission(2); // console / command blocks
    }

    private static int issue(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayer();
        // canIssue lets the console through, but issuing needs a player's position and level.
        // Non-player sources therefore pass the gate and fail here.
        if (player == null) {
            src.sendFailure(Component.literal("§cRun this as a player."));
            return 0;
        }
        // The config value is read on every run, so turning it off stops issuance without
        // registering the command again.
        if (!Config.ALLOW_MANUAL_WARNINGS.get()) {
            src.sendFailure(Component.literal("§cManual warnings are disabled in the config."));
            return 0;
        }
        // The argument is a single word, so any key can arrive here despite the suggestions. An
        // unknown key is caught just below.
        WarningLevel wl = levelFromKey(StringArgumentType.getString(ctx, "level"));
        if (wl == null) {
            src.sendFailure(Component.literal("§cUnknown level. Try: " + String.join(", ", LEVEL_KEYS)));
            return 0;
        }

        ServerLevel level = player.serverLevel();
        // Day time, not game time, so dayTime % 24000 and dayTime / 24000 give time of day and
        // day number. For example, 50000 gives time 2000 on day 2.
        long dayTime = level.getDayTime();
        Vec3 center = player.position();
        double radius = 300.0D;

        // The warning gets game time as its last argument, while the text params below get day
        // time.
        IssuedWarning warning = IssuedWarning.fromManual(wl, center, (float) radius, 600.0f, 0.0f, 0,
                2000L, level.getGameTime());
        // Stores the dimension id in its resource-location string form, for example
        // "minecraft:overworld".
        warning.setDimensionKey(level.dimension().location().toString());
        warning.setIssuerUuid(player.getUUID());

        // Location name = town covering the centre, or raw coords as fallback.
        String location = TownData.get(level).namesCovering(warning);
        // If no town name is found, the fallback uses coordinates rounded by %.0f. For example, x
        // 123.6 and z -45.2 give "(124, -45)".
        if (location == null) {
            location = String.format("(%.0f, %.0f)", center.x, center.z);
        }

        // Day time is split into time of day and day number. "east" and 30 are the same for every
        // manual warning.
        WarningParams params = WarningGenerator.paramsManual(
                wl, dayTime % 24000L, dayTime / 24000L,
                location, "east", 30,
                defaultSource(wl), isObserved(wl),
                defaultHail(wl), defaultWind(wl));
        params.issuer = player.getGameProfile().getName();

        WarningSystem.issueManualWarning(level, warning, params);

        // These are copied into final locals because the lambda passed to sendSuccess can only
        // capture effectively final values, and location is reassigned above.
        final String name = wl.getDisplayName();
        final String loc = location;
        // The true argument also broadcasts the success message to operators.
        src.sendSuccess(() -> Component.literal("§aIssued manual " + name + " at " + loc + "."), true);
        // 1 marks success for Brigadier. Every failure path above returns 0.
        return 1;
    }

    private static WarningLevel levelFromKey(String key) {
        // Lowercasing with Locale.ROOT keeps matching the same under any server locale. For
        // example, "Considerable" becomes "considerable" and maps to SVR_PDS.
        return switch (key.toLowerCase(Locale.ROOT)) {
            case "sps", "statement" -> WarningLevel.STATEMENT;
            case "svr" -> WarningLevel.SVR_WARNING;
            case "considerable", "svr_considerable" -> WarningLevel.SVR_PDS;
            case "destructive", "svr_destructive" -> WarningLevel.SVR_DESTRUCTIVE;
            case "tor" -> WarningLevel.TOR_INDICATED;
            case "observed", "tor_observed" -> WarningLevel.TOR_CONFIRMED;
            case "pds", "tor_pds" -> WarningLevel.TOR_PDS;
            case "emergency", "tor_emergency" -> WarningLevel.TOR_EMERGENCY;
            default -> null;
        };
    }

    private static String defaultSource(WarningLevel wl) {
        // TOR_CONFIRMED, TOR_PDS and TOR_EMERGENCY get the confirmed text, TOR_INDICATED gets the
        // rotation text, and every other level gets the plain text.
        return (wl == WarningLevel.TOR_CONFIRMED || wl == WarningLevel.TOR_PDS || wl == WarningLevel.TOR_EMERGENCY)
                ? "Radar confirmed tornado."
                : (wl == WarningLevel.TOR_INDICATED ? "Radar indicated rotation." : "Radar indicated.");
    }

    private static boolean isObserved(WarningLevel wl) {
        // These are the same three levels that get the confirmed-tornado source text.
        return wl == WarningLevel.TOR_CONFIRMED || wl == WarningLevel.TOR_PDS || wl == WarningLevel.TOR_EMERGENCY;
    }

    private static String defaultHail(WarningLevel wl) {
        // SVR_PDS gives 1.75", SVR_DESTRUCTIVE gives 2.75+", and every other level, tornado levels
        // included, gives 1.00".
        return wl == WarningLevel.SVR_PDS ? "1.75\"" : (wl == WarningLevel.SVR_DESTRUCTIVE ? "2.75+\"" : "1.00\"");
    }

    private static int defaultWind(WarningLevel wl) {
        // Only the statement and severe levels get a nonzero wind value. Every tornado level falls
        // through to 0.
        return switch (wl) {
            case STATEMENT -> 40;
            case SVR_WARNING -> 60;
            case SVR_PDS -> 70;
            case SVR_DESTRUCTIVE -> 80;
            default -> 0;
        };
    }
}
