// Stand-in for Minecraft's EntityArgument (host engine, not rebuilt): only the members this project calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** One player: a name or @s/@p/@r; resolving looks the name up among the source server's online players. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}

    public static EntityArgument m_91466_() { return new EntityArgument(); }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
    }

    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Any text after '@' is taken whole, with no bracketed arguments; Minecraft rejects
            // unknown selector letters and parses bracketed filters.
            EntitySelector selector = new EntitySelector("@" + reader.readUnquotedString());
            if (!selector.isSingle()) {
                reader.setCursor(start);
                throw EntitySelector.TOO_MANY.createWithContext(reader);
            }
            return selector;
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw EntitySelector.NO_PLAYERS.createWithContext(reader);
        return new EntitySelector(name);
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> options = new ArrayList<>(List.of("@s", "@p", "@r"));
        if (context.getSource() instanceof SharedSuggestionProvider provider) options.addAll(provider.getOnlinePlayerNames());
        return SharedSuggestionProvider.m_82981_(options.stream(), builder);
    }
}
