// Stand-in for Minecraft's EntityDataSerializers (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {
        @Override public void write(FriendlyByteBuf buf, Integer value) { buf.writeVarInt(value); }
        @Override public Integer read(FriendlyByteBuf buf) { return buf.readVarInt(); }
    };
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {
        @Override public void write(FriendlyByteBuf buf, Float value) { buf.writeFloat(value); }
        @Override public Float read(FriendlyByteBuf buf) { return buf.readFloat(); }
    };
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>() {
        // Uses writeLong; Minecraft's serializer for longs uses writeVarLong, so the bytes differ.
        @Override public void write(FriendlyByteBuf buf, Long value) { buf.writeLong(value); }
        @Override public Long read(FriendlyByteBuf buf) { return buf.readLong(); }
    };
}
