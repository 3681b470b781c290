// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses and executes typed commands, and suggests completions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.SuggestionContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    // Minecraft's texts for Brigadier's dispatcher errors.
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command's tree to the root; a root literal registered twice is merged. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            } else if (parse.getContext().getRange().isEmpty()) {
                throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
            } else {
                throw UNKNOWN_ARGUMENT.createWithContext(parse.getReader());
            }
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
        }
        // Runs the one command found. Brigadier instead flattens the context into a chain,
        // following redirects and forks, and passes each result to a ResultConsumer; none of that
        // happens in this stub.
        return command.run(parse.getContext().build(parse.getReader().getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        return parseNodes(root, reader, new CommandContextBuilder<>(source, root, reader.getCursor()));
    }

    /** Tries every usable child that fits the input and keeps the branch that read the most without error. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            // Only CommandSyntaxException is caught here. Brigadier also turns a RuntimeException
            // thrown while parsing into a dispatcher parse error; in this stub it escapes parse.
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException ex) {
                errors.put(child, ex);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            // Brigadier checks for a redirect at this point and then needs only one more
            // character; this stub has no redirects and always recurses into the child.
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort((a, b) -> {
                if (!a.getReader().canRead() && b.getReader().canRead()) return -1;
                if (a.getReader().canRead() && !b.getReader().canRead()) return 1;
                if (a.getExceptions().isEmpty() && !b.getExceptions().isEmpty()) return -1;
                if (!a.getExceptions().isEmpty() && b.getExceptions().isEmpty()) return 1;
                return 0;
            });
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }

    /** Completions for the end of the parsed line, from the children the source may use (as the client's command tree holds). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int cursor = parse.getReader().getTotalLength();
        CommandContextBuilder<S> context = parse.getContext();
        SuggestionContext<S> nodeBeforeCursor = context.findSuggestionContext(cursor);
        int start = Math.min(nodeBeforeCursor.startPos, cursor);
        String fullInput = parse.getReader().getString();
        String truncatedInput = fullInput.substring(0, cursor);
        List<Suggestions> suggestions = new ArrayList<>();
        for (CommandNode<S> node : nodeBeforeCursor.parent.getChildren()) {
            if (!node.canUse(context.getSource())) {
                continue;
            }
            try {
                // Each node's future is joined in turn, and an already-completed result is
                // returned. Brigadier waits on all of them with allOf instead.
                suggestions.add(node.listSuggestions(context.build(truncatedInput),
                        new SuggestionsBuilder(truncatedInput, start)).join());
            } catch (CommandSyntaxException ignored) {
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(fullInput, suggestions));
    }
}
