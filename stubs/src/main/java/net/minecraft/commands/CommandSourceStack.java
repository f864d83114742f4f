// Stand-in for Minecraft's CommandSourceStack (host engine, not rebuilt): only the members this project calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: output sink, position, level, permission level, name, server and entity. Feedback goes to the CommandSource. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, Entity entity) {
        this(source, position, level, permissionLevel, textName, displayName, server, entity, false);
    }

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSource source() { return source; }
    @Override public boolean m_6761_(int level) { return permissionLevel >= level; }
    public int permissionLevel() { return permissionLevel; }
    public Vec3 getPosition() { return position; }
    public ServerLevel m_81372_() { return level; }
    public MinecraftServer m_81377_() { return server; }
    public Component getDisplayName() { return displayName; }
    public Entity getEntity() { return entity; }

    /** The player behind this source, or null. */
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        ServerPlayer p = m_230896_();
        if (p == null) throw NOT_PLAYER.create();
        return p;
    }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }

    /** The supplied text reaches this source when it accepts success feedback and is not silent. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored here; Minecraft also relays the text to operators when the
        // flag is true and the source allows it.
        if (source.acceptsSuccess() && !silent) source.sendSystemMessage(message.get());
    }

    /** Red text to this source when it accepts failures and is not silent. */
    public void m_81352_(Component message) {
        if (source.acceptsFailure() && !silent) source.sendSystemMessage(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /** The players online on this source's server. */
    public List<ServerPlayer> onlinePlayers() {
        if (server != null) return server.m_6846_().m_11314_();
        ServerPlayer self = m_230896_();
        return self == null ? List.of() : List.of(self);
    }

    @Override public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : onlinePlayers()) if (p.getGameProfile() != null) names.add(p.getGameProfile().getName());
        return names;
    }
    @Override public RegistryAccess m_5894_() { return level != null ? level.m_9598_() : RegistryAccess.SHARED; }
}
