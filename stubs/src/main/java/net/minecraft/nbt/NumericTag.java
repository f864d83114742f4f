// Stand-in for Minecraft's NumericTag (host engine, not rebuilt): a byte, short, int, long, float or double value.
package net.minecraft.nbt;

/**
 * One class stands for every numeric type, told apart only by id; in the game NumericTag is
 * abstract and each type has its own subclass (ByteTag, IntTag and so on).
 */
public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public static NumericTag ofByte(byte v) { return new NumericTag(Tag.TAG_BYTE, v); }
    public static NumericTag ofShort(short v) { return new NumericTag(Tag.TAG_SHORT, v); }
    public static NumericTag ofInt(int v) { return new NumericTag(Tag.TAG_INT, v); }
    public static NumericTag ofLong(long v) { return new NumericTag(Tag.TAG_LONG, v); }
    public static NumericTag ofFloat(float v) { return new NumericTag(Tag.TAG_FLOAT, v); }
    public static NumericTag ofDouble(double v) { return new NumericTag(Tag.TAG_DOUBLE, v); }

    public byte getAsByte() { return value.byteValue(); }
    public short getAsShort() { return value.shortValue(); }
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override public byte getId() { return id; }
    @Override public Tag m_6426_() { return this; }

    @Override public String getAsString() {
        return switch (id) {
            case Tag.TAG_BYTE -> value + "b";
            case Tag.TAG_SHORT -> value + "s";
            case Tag.TAG_LONG -> value + "L";
            case Tag.TAG_FLOAT -> value + "f";
            case Tag.TAG_DOUBLE -> value + "d";
            default -> String.valueOf(value);
        };
    }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
    @Override public String toString() { return getAsString(); }
}
