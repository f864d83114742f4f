// Stand-in for Minecraft's Commands (host engine, not rebuilt): only the members this project calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

/** Holds the server's command dispatcher and runs command lines against it. */
public class Commands {
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The one vanilla command the project reacts to: /weather clear|rain|thunder [duration]. */
    public Commands() {
        for (String kind : new String[]{"clear", "rain", "thunder"}) {
            dispatcher.register(m_82127_("weather").requires(s -> s.m_6761_(2)).then(m_82127_(kind)
                    .executes(c -> weather(c.getSource(), kind, 6000))
                    .then(m_82129_("duration", IntegerArgumentType.integer(0, 1000000))
                            .executes(c -> weather(c.getSource(), kind, IntegerArgumentType.getInteger(c, "duration"))))));
        }
    }

    private static int weather(CommandSourceStack source, String kind, int duration) {
        boolean clear = kind.equals("clear");
        source.m_81372_().m_8606_(clear ? duration : 0, clear ? 0 : duration, !clear, kind.equals("thunder"));
        source.m_288197_(() -> Component.m_237113_("Set the weather to " + kind), true);
        return duration;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (a leading '/' is dropped); syntax errors and failures go to the source as failure text. Returns the command's result, 0 on error. */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            ParseResults<CommandSourceStack> parse = dispatcher.parse(line, source);
            CommandEvent event = new CommandEvent(parse);
            if (MinecraftForge.EVENT_BUS.post(event)) return 0;
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            // A syntax error arrives as one plain line built from the exception's full message;
            // Minecraft sends the raw message and then a separate context line.
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
