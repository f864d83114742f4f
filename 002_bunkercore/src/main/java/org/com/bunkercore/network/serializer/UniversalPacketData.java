/*
 * Carries one typed value across a FriendlyByteBuf as a self-describing pair. write puts the
 * type's class name first and then the value's own encoding. read takes the name back, resolves it
 * to a Class and uses it to choose the matching decoder. Each type's encoding in write must match
 * its decoding in read, since nothing else in the stream marks where a value ends. cast and of are
 * thin typed wrappers around the record's components.
 */
package org.com.bunkercore.network.serializer;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

public record UniversalPacketData<T>(Class<T> type, T value) {

    // 1. 写入逻辑
    public void write(FriendlyByteBuf buf) {
        // 写入类名
        buf.m_130070_(type.getName());
        // 根据值类型写入数据
        if (value instanceof Integer i) {
            buf.writeInt(i);
        } else if (value instanceof Long l) {
            buf.writeLong(l);
        } else if (value instanceof Float f) {
            buf.writeFloat(f);
        } else if (value instanceof Double d) {
            buf.writeDouble(d);
        } else if (value instanceof Boolean b) {
            buf.writeBoolean(b);
        } else if (value instanceof String s) {
            buf.m_130070_(s);
        } else if (value instanceof CompoundTag tag) {
            buf.m_130079_(tag);
        } else if (value instanceof ResourceLocation res) {
            buf.m_130085_(res);
        } else if (value instanceof BlockPos pos) {
            buf.m_130064_(pos);
        } else if (value instanceof ChunkPos chunk) {
            // The two coordinates are written as plain ints in this order. read passes them back
            // in the same order as the ChunkPos constructor arguments.
            buf.writeInt(chunk.f_45578_);
            buf.writeInt(chunk.f_45579_);
        } else if (value instanceof UUID uuid) {
            buf.m_130077_(uuid);
        } else if (value instanceof ItemStack itemStack) {
            buf.m_130055_(itemStack);
        } else {
            // A null value matches no branch and ends up here too. By then the class name has
            // already been written to buf.
            throw new UnsupportedOperationException("未定义的序列化类型: " + type.getName());
        }
    }

    // 2. 读取逻辑
    @SuppressWarnings("unchecked")
    public static UniversalPacketData<?> read(FriendlyByteBuf buf) throws Exception {
        // 读取类名
        String className = buf.m_130277_();
        // Passing false resolves the class without running its static initializers. An unknown
        // name throws ClassNotFoundException out of read.
        Class<?> type = Class.forName(className, false, UniversalPacketData.class.getClassLoader());
        Object value;

        // 根据类名读取数据
        if (type == Integer.class) {
            value = buf.readInt();
        } else if (type == Long.class) {
            value = buf.readLong();
        } else if (type == Float.class) {
            value = buf.readFloat();
        } else if (type == Double.class) {
            value = buf.readDouble();
        } else if (type == Boolean.class) {
            value = buf.readBoolean();
        } else if (type == String.class) {
            value = buf.m_130277_();
        } else if (CompoundTag.class.isAssignableFrom(type)) {
            value = buf.m_130260_();
        } else if (ResourceLocation.class.isAssignableFrom(type)) {
            value = buf.m_130281_();
        } else if (BlockPos.class.isAssignableFrom(type)) {
            value = buf.m_130135_();
        } else if (ChunkPos.class.isAssignableFrom(type)) {
            value = new ChunkPos(buf.readInt(), buf.readInt());
        } else if (UUID.class.isAssignableFrom(type)) {
            value = buf.m_130259_();
        } else if (ItemStack.class.isAssignableFrom(type)) {
            value = buf.m_130267_();
        } else {
            throw new UnsupportedOperationException("未定义的反序列化类型: " + className);
        }

        // The cast only satisfies the generic signature; the value's real class comes from
        // whichever branch ran.
        return new UniversalPacketData<>((Class<Object>) type, value);
    }

    // 将值转换为期望的类型 R（未检查的强制转换）
    @SuppressWarnings("unchecked")
    public <R> R cast() {
        // This cast is unchecked. Because of erasure, a wrong R is not caught here but as a
        // ClassCastException where the caller stores or uses the result.
        return (R) value;
    }

    // 静态工厂方法
    public static <T> UniversalPacketData<T> of(Class<T> type, T value) {
        // Lets T be inferred from the arguments instead of being written at the call site.
        return new UniversalPacketData<>(type, value);
    }
}
