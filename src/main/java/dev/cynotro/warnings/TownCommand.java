/*
 * Adds the operator-only /town command, whose three subcommands edit the TownData saved with the
 * command source's level. Brigadier parses the name and radius and then calls one handler per
 * subcommand. Each handler answers with a success or failure message. Adding needs a player,
 * because the new town is centred on where that player stands. Removing and listing only need a
 * level, so they also work from the server console.
 */
package dev.cynotro.warnings;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * /town add|remove|list — edits the towns of the source's level, which warning texts name.
 */
public final class TownCommand {

    private TownCommand() {}

    /**
     * Only sources with permission level 2 or higher can run any part of the tree. Names are
     * single words, and a radius below 1 is rejected by the argument parser before addTown runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("town")
            .requires(source -> source.hasPermission(2)) // Operators only
            .then(Commands.literal("add")
                .then(Commands.argument("name", StringArgumentType.word())
                    .then(Commands.argument("radius", IntegerArgumentType.integer(1))
                        .executes(TownCommand::addTown))))
            .then(Commands.literal("remove")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(TownCommand::removeTown)))
            .then(Commands.literal("list")
                .executes(TownCommand::listTowns))
        );
    }

    /**
     * The town is centred on the player, so only players can add one.
     */
    private static int addTown(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // A source with no player, such as the server console, gives null here.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        String name = StringArgumentType.getString(context, "name");
        int radius = IntegerArgumentType.getInteger(context, "radius");
        Vec3 pos = player.position();
        // The centre is the player's exact position when the command runs, not the block they
        // stand on.
        Town town = new Town(name, pos.x, pos.z, radius);

        // TownData.add refuses a name that already exists in any case, so "Springfield" blocks
        // "springfield".
        if (!TownData.get(player.serverLevel()).add(town)) {
            source.sendFailure(Component.literal("§cA town named " + name + " already exists."));
            return 0;
        }
        // The coordinates are rounded by %.0f, so 12.5 shows as 13. Passing true also broadcasts
        // the message to other operators.
        source.sendSuccess(() -> Component.literal(String.format("§aAdded town %s at (%.0f, %.0f), radius %d.",
                name, pos.x, pos.z, radius)), true);
        return 1;
    }

    private static int removeTown(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String name = StringArgumentType.getString(context, "name");

        // The name matches in any case. The reply uses the stored name, so removing "springfield"
        // reports "Springfield".
        Town removed = TownData.get(source.getLevel()).remove(name);
        if (removed == null) {
            source.sendFailure(Component.literal("§cNo town named " + name + "."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("§aRemoved town " + removed.name + "."), true);
        return 1;
    }

    private static int listTowns(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        Collection<Town> towns = TownData.get(source.getLevel()).getTowns();

        // The header always comes first, even with zero towns. None of the list lines are
        // broadcast to other operators.
        source.sendSuccess(() -> Component.literal("§6=== Towns (" + towns.size() + ") ==="), false);
        for (Town town : towns) {
            String line = String.format("§e%s§7: (%.0f, %.0f), radius %.0f",
                    town.name, town.centerX, town.centerZ, town.radius);
            source.sendSuccess(() -> Component.literal(line), false);
        }
        if (towns.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7No towns defined"), false);
        }
        // The command counts as successful even when the list is empty.
        return 1;
    }
}
