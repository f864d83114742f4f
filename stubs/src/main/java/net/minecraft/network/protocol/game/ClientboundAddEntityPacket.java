// Stand-in for Minecraft's ClientboundAddEntityPacket (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Tells a client that an entity appeared: its network id, UUID and type. */
public class ClientboundAddEntityPacket implements Packet<Object> {
    /**
     * Only id, UUID and type are kept; Minecraft's packet also carries position, rotation,
     * velocity and extra data.
     */
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.m_19879_();
        this.uuid = entity.m_20148_();
        this.type = entity.m_6095_();
    }

    public int id() { return id; }
    public UUID uuid() { return uuid; }
    public EntityType<?> type() { return type; }
}
