// Stand-in for Minecraft's FriendlyByteBuf (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A netty ByteBuf (every ByteBuf method goes to the wrapped buffer) with Minecraft's typed readers and writers. */
public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /** A new buffer on an unpooled heap buffer. */
    public FriendlyByteBuf() { this(Unpooled.buffer()); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * A string that is too long raises IllegalArgumentException here, where the game's
     * FriendlyByteBuf raises netty's EncoderException.
     */
    private FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public FriendlyByteBuf m_130070_(String text) { return writeUtf(text, 32767); }

    /**
     * A bad length raises IllegalArgumentException here, where the game raises netty's
     * DecoderException.
     */
    private String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 4) throw new IllegalArgumentException("String too big (" + length + " bytes, max " + maxLength * 4 + ")");
        byte[] bytes = new byte[length];
        readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (" + text.length() + " characters, max " + maxLength + ")");
        return text;
    }

    public String m_130277_() { return readUtf(32767); }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130277_()); }

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeLong(pos.m_121878_());
        return this;
    }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf m_130068_(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    /** A presence byte, then the compound as SNBT text (read back with TagParser). */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            writeByte(0);
            return this;
        }
        // After the type byte comes a VarInt length and SNBT text, where the game writes binary
        // NBT, so these bytes do not match the game's wire format.
        writeByte(Tag.TAG_COMPOUND);
        byte[] bytes = tag.toString().getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public CompoundTag m_130260_() {
        // Any nonzero first byte counts as present and the rest is parsed as SNBT with no size
        // limit; the game reads binary NBT under a size limit.
        if (readByte() == 0) return null;
        byte[] bytes = new byte[readVarInt()];
        readBytes(bytes);
        try {
            return TagParser.m_129359_(new String(bytes, StandardCharsets.UTF_8));
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException("Bad NBT in buffer: " + e.getMessage(), e);
        }
    }

    /** Presence flag, item id (from the item registry), count and tag. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            writeBoolean(false);
            return this;
        }
        writeBoolean(true);
        // The item is sent as its registry name in text and read back by name; the game writes the
        // item's numeric registry id as a VarInt.
        m_130085_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        writeByte(stack.m_41613_());
        m_130079_(stack.m_41783_());
        return this;
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.f_257033_.m_7745_(m_130281_());
        int count = readByte();
        CompoundTag tag = m_130260_();
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        stack.m_41751_(tag);
        return stack;
    }

    public ByteBuf unwrap() { return source; }

    // ---- io.netty.buffer.ByteBuf, handed to the wrapped buffer ----
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int count) { return source.release(count); }
    @Override public ByteBuf asReadOnly() { ByteBuf r = source.asReadOnly(); return r == source ? this : r; }
    @Override public ByteBuf capacity(int capacity) { ByteBuf r = source.capacity(capacity); return r == source ? this : r; }
    @Override public ByteBuf clear() { ByteBuf r = source.clear(); return r == source ? this : r; }
    @Override public ByteBuf copy() { ByteBuf r = source.copy(); return r == source ? this : r; }
    @Override public ByteBuf copy(int index, int length) { ByteBuf r = source.copy(index, length); return r == source ? this : r; }
    @Override public ByteBuf discardReadBytes() { ByteBuf r = source.discardReadBytes(); return r == source ? this : r; }
    @Override public ByteBuf discardSomeReadBytes() { ByteBuf r = source.discardSomeReadBytes(); return r == source ? this : r; }
    @Override public ByteBuf duplicate() { ByteBuf r = source.duplicate(); return r == source ? this : r; }
    @Override public ByteBuf ensureWritable(int length) { ByteBuf r = source.ensureWritable(length); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, ByteBuf dst) { ByteBuf r = source.getBytes(index, dst); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, ByteBuf dst, int length) { ByteBuf r = source.getBytes(index, dst, length); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, ByteBuf dst, int dstOffset, int length) { ByteBuf r = source.getBytes(index, dst, dstOffset, length); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, byte[] dst) { ByteBuf r = source.getBytes(index, dst); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, byte[] dst, int dstOffset, int length) { ByteBuf r = source.getBytes(index, dst, dstOffset, length); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, java.io.OutputStream dst, int length) throws java.io.IOException { ByteBuf r = source.getBytes(index, dst, length); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, java.nio.ByteBuffer dst) { ByteBuf r = source.getBytes(index, dst); return r == source ? this : r; }
    @Override public ByteBuf markReaderIndex() { ByteBuf r = source.markReaderIndex(); return r == source ? this : r; }
    @Override public ByteBuf markWriterIndex() { ByteBuf r = source.markWriterIndex(); return r == source ? this : r; }
    @Override public ByteBuf order(java.nio.ByteOrder byteOrder) { ByteBuf r = source.order(byteOrder); return r == source ? this : r; }
    @Override public ByteBuf readBytes(ByteBuf dst) { ByteBuf r = source.readBytes(dst); return r == source ? this : r; }
    @Override public ByteBuf readBytes(ByteBuf dst, int length) { ByteBuf r = source.readBytes(dst, length); return r == source ? this : r; }
    @Override public ByteBuf readBytes(ByteBuf dst, int dstOffset, int length) { ByteBuf r = source.readBytes(dst, dstOffset, length); return r == source ? this : r; }
    @Override public ByteBuf readBytes(byte[] dst) { ByteBuf r = source.readBytes(dst); return r == source ? this : r; }
    @Override public ByteBuf readBytes(byte[] dst, int dstOffset, int length) { ByteBuf r = source.readBytes(dst, dstOffset, length); return r == source ? this : r; }
    @Override public ByteBuf readBytes(int length) { ByteBuf r = source.readBytes(length); return r == source ? this : r; }
    @Override public ByteBuf readBytes(java.io.OutputStream dst, int length) throws java.io.IOException { ByteBuf r = source.readBytes(dst, length); return r == source ? this : r; }
    @Override public ByteBuf readBytes(java.nio.ByteBuffer dst) { ByteBuf r = source.readBytes(dst); return r == source ? this : r; }
    @Override public ByteBuf readRetainedSlice(int length) { ByteBuf r = source.readRetainedSlice(length); return r == source ? this : r; }
    @Override public ByteBuf readSlice(int length) { ByteBuf r = source.readSlice(length); return r == source ? this : r; }
    @Override public ByteBuf readerIndex(int index) { ByteBuf r = source.readerIndex(index); return r == source ? this : r; }
    @Override public ByteBuf resetReaderIndex() { ByteBuf r = source.resetReaderIndex(); return r == source ? this : r; }
    @Override public ByteBuf resetWriterIndex() { ByteBuf r = source.resetWriterIndex(); return r == source ? this : r; }
    @Override public ByteBuf retain() { ByteBuf r = source.retain(); return r == source ? this : r; }
    @Override public ByteBuf retain(int count) { ByteBuf r = source.retain(count); return r == source ? this : r; }
    @Override public ByteBuf retainedDuplicate() { ByteBuf r = source.retainedDuplicate(); return r == source ? this : r; }
    @Override public ByteBuf retainedSlice() { ByteBuf r = source.retainedSlice(); return r == source ? this : r; }
    @Override public ByteBuf retainedSlice(int index, int length) { ByteBuf r = source.retainedSlice(index, length); return r == source ? this : r; }
    @Override public ByteBuf setBoolean(int index, boolean value) { ByteBuf r = source.setBoolean(index, value); return r == source ? this : r; }
    @Override public ByteBuf setByte(int index, int value) { ByteBuf r = source.setByte(index, value); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, ByteBuf src) { ByteBuf r = source.setBytes(index, src); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, ByteBuf src, int length) { ByteBuf r = source.setBytes(index, src, length); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, ByteBuf src, int srcOffset, int length) { ByteBuf r = source.setBytes(index, src, srcOffset, length); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, byte[] src) { ByteBuf r = source.setBytes(index, src); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, byte[] src, int srcOffset, int length) { ByteBuf r = source.setBytes(index, src, srcOffset, length); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, java.nio.ByteBuffer src) { ByteBuf r = source.setBytes(index, src); return r == source ? this : r; }
    @Override public ByteBuf setChar(int index, int value) { ByteBuf r = source.setChar(index, value); return r == source ? this : r; }
    @Override public ByteBuf setDouble(int index, double value) { ByteBuf r = source.setDouble(index, value); return r == source ? this : r; }
    @Override public ByteBuf setFloat(int index, float value) { ByteBuf r = source.setFloat(index, value); return r == source ? this : r; }
    @Override public ByteBuf setIndex(int readerIndex, int writerIndex) { ByteBuf r = source.setIndex(readerIndex, writerIndex); return r == source ? this : r; }
    @Override public ByteBuf setInt(int index, int value) { ByteBuf r = source.setInt(index, value); return r == source ? this : r; }
    @Override public ByteBuf setIntLE(int index, int value) { ByteBuf r = source.setIntLE(index, value); return r == source ? this : r; }
    @Override public ByteBuf setLong(int index, long value) { ByteBuf r = source.setLong(index, value); return r == source ? this : r; }
    @Override public ByteBuf setLongLE(int index, long value) { ByteBuf r = source.setLongLE(index, value); return r == source ? this : r; }
    @Override public ByteBuf setMedium(int index, int value) { ByteBuf r = source.setMedium(index, value); return r == source ? this : r; }
    @Override public ByteBuf setMediumLE(int index, int value) { ByteBuf r = source.setMediumLE(index, value); return r == source ? this : r; }
    @Override public ByteBuf setShort(int index, int value) { ByteBuf r = source.setShort(index, value); return r == source ? this : r; }
    @Override public ByteBuf setShortLE(int index, int value) { ByteBuf r = source.setShortLE(index, value); return r == source ? this : r; }
    @Override public ByteBuf setZero(int index, int length) { ByteBuf r = source.setZero(index, length); return r == source ? this : r; }
    @Override public ByteBuf skipBytes(int length) { ByteBuf r = source.skipBytes(length); return r == source ? this : r; }
    @Override public ByteBuf slice() { ByteBuf r = source.slice(); return r == source ? this : r; }
    @Override public ByteBuf slice(int index, int length) { ByteBuf r = source.slice(index, length); return r == source ? this : r; }
    @Override public ByteBuf touch() { ByteBuf r = source.touch(); return r == source ? this : r; }
    @Override public ByteBuf touch(java.lang.Object info) { ByteBuf r = source.touch(info); return r == source ? this : r; }
    @Override public ByteBuf writeBoolean(boolean value) { ByteBuf r = source.writeBoolean(value); return r == source ? this : r; }
    @Override public ByteBuf writeByte(int value) { ByteBuf r = source.writeByte(value); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(ByteBuf src) { ByteBuf r = source.writeBytes(src); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(ByteBuf src, int length) { ByteBuf r = source.writeBytes(src, length); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(ByteBuf src, int srcOffset, int length) { ByteBuf r = source.writeBytes(src, srcOffset, length); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(byte[] src) { ByteBuf r = source.writeBytes(src); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(byte[] src, int srcOffset, int length) { ByteBuf r = source.writeBytes(src, srcOffset, length); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(java.nio.ByteBuffer src) { ByteBuf r = source.writeBytes(src); return r == source ? this : r; }
    @Override public ByteBuf writeChar(int value) { ByteBuf r = source.writeChar(value); return r == source ? this : r; }
    @Override public ByteBuf writeDouble(double value) { ByteBuf r = source.writeDouble(value); return r == source ? this : r; }
    @Override public ByteBuf writeFloat(float value) { ByteBuf r = source.writeFloat(value); return r == source ? this : r; }
    @Override public ByteBuf writeInt(int value) { ByteBuf r = source.writeInt(value); return r == source ? this : r; }
    @Override public ByteBuf writeIntLE(int value) { ByteBuf r = source.writeIntLE(value); return r == source ? this : r; }
    @Override public ByteBuf writeLong(long value) { ByteBuf r = source.writeLong(value); return r == source ? this : r; }
    @Override public ByteBuf writeLongLE(long value) { ByteBuf r = source.writeLongLE(value); return r == source ? this : r; }
    @Override public ByteBuf writeMedium(int value) { ByteBuf r = source.writeMedium(value); return r == source ? this : r; }
    @Override public ByteBuf writeMediumLE(int value) { ByteBuf r = source.writeMediumLE(value); return r == source ? this : r; }
    @Override public ByteBuf writeShort(int value) { ByteBuf r = source.writeShort(value); return r == source ? this : r; }
    @Override public ByteBuf writeShortLE(int value) { ByteBuf r = source.writeShortLE(value); return r == source ? this : r; }
    @Override public ByteBuf writeZero(int length) { ByteBuf r = source.writeZero(length); return r == source ? this : r; }
    @Override public ByteBuf writerIndex(int index) { ByteBuf r = source.writerIndex(index); return r == source ? this : r; }
    @Override public ByteBufAllocator alloc() { return source.alloc(); }
    @Override public boolean equals(java.lang.Object other) { return source.equals(other); }
    @Override public boolean getBoolean(int index) { return source.getBoolean(index); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int length) { return source.isReadable(length); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int length) { return source.isWritable(length); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte getByte(int index) { return source.getByte(index); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public byte[] array() { return source.array(); }
    @Override public char getChar(int index) { return source.getChar(index); }
    @Override public char readChar() { return source.readChar(); }
    @Override public double getDouble(int index) { return source.getDouble(index); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public float getFloat(int index) { return source.getFloat(index); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public int bytesBefore(byte value) { return source.bytesBefore(value); }
    @Override public int bytesBefore(int length, byte value) { return source.bytesBefore(length, value); }
    @Override public int bytesBefore(int index, int length, byte value) { return source.bytesBefore(index, length, value); }
    @Override public int capacity() { return source.capacity(); }
    @Override public int compareTo(ByteBuf other) { return source.compareTo(other); }
    @Override public int ensureWritable(int length, boolean force) { return source.ensureWritable(length, force); }
    @Override public int forEachByte(int index, int length, io.netty.util.ByteProcessor processor) { return source.forEachByte(index, length, processor); }
    @Override public int forEachByte(io.netty.util.ByteProcessor processor) { return source.forEachByte(processor); }
    @Override public int forEachByteDesc(int index, int length, io.netty.util.ByteProcessor processor) { return source.forEachByteDesc(index, length, processor); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor processor) { return source.forEachByteDesc(processor); }
    @Override public int getBytes(int index, java.nio.channels.FileChannel dst, long dstPosition, int length) throws java.io.IOException { return source.getBytes(index, dst, dstPosition, length); }
    @Override public int getBytes(int index, java.nio.channels.GatheringByteChannel dst, int length) throws java.io.IOException { return source.getBytes(index, dst, length); }
    @Override public int getInt(int index) { return source.getInt(index); }
    @Override public int getIntLE(int index) { return source.getIntLE(index); }
    @Override public int getMedium(int index) { return source.getMedium(index); }
    @Override public int getMediumLE(int index) { return source.getMediumLE(index); }
    @Override public int getUnsignedMedium(int index) { return source.getUnsignedMedium(index); }
    @Override public int getUnsignedMediumLE(int index) { return source.getUnsignedMediumLE(index); }
    @Override public int getUnsignedShort(int index) { return source.getUnsignedShort(index); }
    @Override public int getUnsignedShortLE(int index) { return source.getUnsignedShortLE(index); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public int indexOf(int from, int to, byte value) { return source.indexOf(from, to, value); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public int readBytes(java.nio.channels.FileChannel dst, long dstPosition, int length) throws java.io.IOException { return source.readBytes(dst, dstPosition, length); }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel dst, int length) throws java.io.IOException { return source.readBytes(dst, length); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public int setBytes(int index, java.io.InputStream src, int length) throws java.io.IOException { return source.setBytes(index, src, length); }
    @Override public int setBytes(int index, java.nio.channels.FileChannel src, long srcPosition, int length) throws java.io.IOException { return source.setBytes(index, src, srcPosition, length); }
    @Override public int setBytes(int index, java.nio.channels.ScatteringByteChannel src, int length) throws java.io.IOException { return source.setBytes(index, src, length); }
    @Override public int setCharSequence(int index, java.lang.CharSequence text, java.nio.charset.Charset charset) { return source.setCharSequence(index, text, charset); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public int writeBytes(java.io.InputStream src, int length) throws java.io.IOException { return source.writeBytes(src, length); }
    @Override public int writeBytes(java.nio.channels.FileChannel src, long srcPosition, int length) throws java.io.IOException { return source.writeBytes(src, srcPosition, length); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel src, int length) throws java.io.IOException { return source.writeBytes(src, length); }
    @Override public int writeCharSequence(java.lang.CharSequence text, java.nio.charset.Charset charset) { return source.writeCharSequence(text, charset); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public java.lang.CharSequence getCharSequence(int index, int length, java.nio.charset.Charset charset) { return source.getCharSequence(index, length, charset); }
    @Override public java.lang.CharSequence readCharSequence(int length, java.nio.charset.Charset charset) { return source.readCharSequence(length, charset); }
    @Override public java.lang.String toString() { return source.toString(); }
    @Override public java.lang.String toString(int index, int length, java.nio.charset.Charset charset) { return source.toString(index, length, charset); }
    @Override public java.lang.String toString(java.nio.charset.Charset charset) { return source.toString(charset); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int index, int length) { return source.internalNioBuffer(index, length); }
    @Override public java.nio.ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int index, int length) { return source.nioBuffer(index, length); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int index, int length) { return source.nioBuffers(index, length); }
    @Override public java.nio.ByteOrder order() { return source.order(); }
    @Override public long getLong(int index) { return source.getLong(index); }
    @Override public long getLongLE(int index) { return source.getLongLE(index); }
    @Override public long getUnsignedInt(int index) { return source.getUnsignedInt(index); }
    @Override public long getUnsignedIntLE(int index) { return source.getUnsignedIntLE(index); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public short getShort(int index) { return source.getShort(index); }
    @Override public short getShortLE(int index) { return source.getShortLE(index); }
    @Override public short getUnsignedByte(int index) { return source.getUnsignedByte(index); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
}
