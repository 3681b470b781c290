// Stand-in for Brigadier's IntegerArgumentType: an integer with bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Only the lower-bound factory exists here; Brigadier also offers integer() and integer(min,
     * max).
     */
    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min, Integer.MAX_VALUE);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, int.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage(
                    "Integer must not be less than " + minimum + ", found " + result)).createWithContext(reader);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage(
                    "Integer must not be more than " + maximum + ", found " + result)).createWithContext(reader);
        }
        return result;
    }
}
