/*
 * Turns a token array into a chain of Brigadier nodes, hung under a parent node, with one callback
 * at the tail. build recurses one token per level, and only the last node gets executes, so the
 * shorter prefixes of a path run nothing on their own. At run time read walks the same tokens
 * again and puts each argument's parsed value into Args under its name, where the callback finds
 * it through get.
 */
package com.solsanor.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;

/**
 * Builds a command path from tokens: a plain token is a literal, "&lt;type:name&gt;" is an
 * argument of type int, long, float or server_player. Paths sharing a prefix under one node are
 * merged by the dispatcher, so "spawn &lt;radius&gt;" and "spawn info" share the literal "spawn".
 */
public class CommandHelper {

    @FunctionalInterface
    public interface Action {
        /**
         * Returns the Brigadier command result; a syntax exception from reading an argument passes
         * to the dispatcher.
         */
        int run(CommandContext<CommandSourceStack> ctx, Args args) throws CommandSyntaxException;
    }

    /** The argument values of one run, read by the names the path gave them. */
    public static class Args {
        /**
         * Filled only by read, keyed by the name after the colon in each argument token.
         */
        private final Map<String, Object> values = new HashMap<>();

        @SuppressWarnings("unchecked")
        public <T> T get(String name) {
            // The cast is unchecked, so asking for the wrong type fails with ClassCastException
            // where the caller assigns the result, and an unknown name gives null.
            return (T) values.get(name);
        }
    }

    public static void addCommon(LiteralArgumentBuilder<CommandSourceStack> node, String[] path, Action action) {
        // The path must hold at least one token, since build starts by reading path[0].
        node.then(build(path, 0, action));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> build(String[] path, int index, Action action) {
        String token = path[index];
        ArgumentBuilder<CommandSourceStack, ?> builder;
        if (token.startsWith("<") && token.endsWith(">")) {
            // Each argument token needs a colon; the split stops at the first one, so "<int:a:b>"
            // has type int and name "a:b".
            String[] spec = token.substring(1, token.length() - 1).split(":", 2);
            builder = switch (spec[0]) {
                case "int" -> Commands.m_82129_(spec[1], IntegerArgumentType.integer());
                case "long" -> Commands.m_82129_(spec[1], LongArgumentType.longArg());
                case "float" -> Commands.m_82129_(spec[1], FloatArgumentType.floatArg());
                case "server_player" -> Commands.m_82129_(spec[1], EntityArgument.m_91466_());
                default -> throw new IllegalArgumentException("Unknown argument type in " + token);
            };
        } else {
            builder = Commands.m_82127_(token);
        }
        // Only the tail node executes; every earlier node gets the rest of the path as its single
        // child.
        if (index == path.length - 1) {
            // The whole path goes to read so that every argument along the chain is collected, not
            // just the one on this node.
            builder.executes(ctx -> action.run(ctx, read(path, ctx)));
        } else {
            builder.then(build(path, index + 1, action));
        }
        return builder;
    }

    private static Args read(String[] path, CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Args args = new Args();
        for (String token : path) {
            // Literal tokens carry no value and are skipped.
            if (!token.startsWith("<") || !token.endsWith(">")) continue;
            String[] spec = token.substring(1, token.length() - 1).split(":", 2);
            Object value = switch (spec[0]) {
                case "int" -> IntegerArgumentType.getInteger(ctx, spec[1]);
                case "long" -> LongArgumentType.getLong(ctx, spec[1]);
                case "float" -> FloatArgumentType.getFloat(ctx, spec[1]);
                // Every other type is read as a player, since server_player is the only other type
                // build accepts.
                default -> EntityArgument.m_91474_(ctx, spec[1]);
            };
            // Values are stored boxed, so get must be asked for Integer, Long, Float or the player
            // type.
            args.values.put(spec[1], value);
        }
        return args;
    }
}
