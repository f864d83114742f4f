// Stand-in for Minecraft's EntitySelector (host engine, not rebuilt): a parsed player name or @-selector.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** "@s" (the source's player), "@p" (nearest online player), "@r" (a random one), "@a" (all) or a player name. */
public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));

    private final String text;

    public EntitySelector(String text) { this.text = text; }

    public String text() { return text; }
    public boolean isSelf() { return text.equals("@s"); }
    public boolean isSingle() { return !text.equals("@a") && !text.equals("@e"); }

    /** Online players the selector names, in player-list order. */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> out = new ArrayList<>();
        if (isSelf()) {
            ServerPlayer self = source.m_230896_();
            if (self != null) out.add(self);
            return out;
        }
        for (ServerPlayer p : source.onlinePlayers()) {
            // Players count here whether alive or not, and @e yields only players; Minecraft's @p
            // and @r pass over dead players, and its @e matches all entities.
            if (text.equals("@a") || text.equals("@e") || text.equals("@p") || text.equals("@r") || (p.getGameProfile() != null && p.getGameProfile().getName().equalsIgnoreCase(text))) out.add(p);
        }
        if ((text.equals("@p") || text.equals("@r")) && out.size() > 1) {
            Vec3 from = source.getPosition();
            ServerPlayer pick = text.equals("@r") || from == null ? out.get(new java.util.Random().nextInt(out.size()))
                    : out.stream().min(Comparator.comparingDouble(p -> p.m_20238_(from))).get();
            out.clear();
            out.add(pick);
        }
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) throw NO_PLAYERS.create();
        if (players.size() > 1) throw TOO_MANY.create();
        return players.get(0);
    }

    @Override public String toString() { return text; }
}
