// Stand-in for Minecraft's CompoundTag (host engine, not rebuilt): only the members this project calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> f_128329_;

    public CompoundTag() { this(new HashMap<>()); }
    protected CompoundTag(Map<String, Tag> map) { this.f_128329_ = map; }

    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return f_128329_.put(key, value);
    }
    public void m_128344_(String key, byte v) { f_128329_.put(key, NumericTag.ofByte(v)); }
    public void putShort(String key, short v) { f_128329_.put(key, NumericTag.ofShort(v)); }
    public void m_128405_(String key, int v) { f_128329_.put(key, NumericTag.ofInt(v)); }
    public void m_128356_(String key, long v) { f_128329_.put(key, NumericTag.ofLong(v)); }
    public void m_128350_(String key, float v) { f_128329_.put(key, NumericTag.ofFloat(v)); }
    public void m_128347_(String key, double v) { f_128329_.put(key, NumericTag.ofDouble(v)); }
    public void m_128359_(String key, String v) { f_128329_.put(key, StringTag.m_129297_(v)); }
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }
    private void putIntArray(String key, int[] v) { f_128329_.put(key, new IntArrayTag(v)); }
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    private byte getTagType(String key) { Tag t = f_128329_.get(key); return t == null ? 0 : t.getId(); }
    public Tag get(String key) { return f_128329_.get(key); }
    public boolean m_128441_(String key) { return f_128329_.containsKey(key); }

    /** True when the key holds a tag of that id (99: any number). */
    public boolean m_128425_(String key, int id) {
        int actual = getTagType(key);
        if (actual == id) return true;
        return id == Tag.TAG_ANY_NUMERIC && actual >= Tag.TAG_BYTE && actual <= Tag.TAG_DOUBLE;
    }

    private NumericTag number(String key) { return f_128329_.get(key) instanceof NumericTag n ? n : null; }
    public byte getByte(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsByte(); }
    public short getShort(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsShort(); }
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsInt(); }
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0L : n.getAsLong(); }
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0f : n.getAsFloat(); }
    public double m_128459_(String key) { NumericTag n = number(key); return n == null ? 0d : n.getAsDouble(); }
    public boolean m_128471_(String key) { return getByte(key) != 0; }
    public String m_128461_(String key) { return f_128329_.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public CompoundTag m_128469_(String key) { return f_128329_.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    private int[] getIntArray(String key) { return f_128329_.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }

    /** The list under the key when its elements have that id (or it is empty); otherwise a new empty list. */
    public ListTag m_128437_(String key, int elementId) {
        if (f_128329_.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementId)) return l;
        return new ListTag();
    }

    public boolean m_128403_(String key) { return f_128329_.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4; }
    /**
     * A missing key or a value of another type is reported here as an array of length 0, whereas
     * the game first checks that the tag is an int array and fails with its own type message.
     */
    public UUID m_128342_(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public void m_128473_(String key) { f_128329_.remove(key); }
    public Set<String> m_128431_() { return f_128329_.keySet(); }
    public boolean m_128456_() { return f_128329_.isEmpty(); }

    /** Copies the other tag's entries in; compounds present on both sides are merged recursively. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (String key : other.f_128329_.keySet()) {
            Tag t = other.f_128329_.get(key);
            if (t instanceof CompoundTag oc && f_128329_.get(key) instanceof CompoundTag mine) mine.m_128391_(oc);
            else f_128329_.put(key, t.m_6426_());
        }
        return this;
    }

    @Override public byte getId() { return Tag.TAG_COMPOUND; }
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : f_128329_.entrySet()) copy.f_128329_.put(e.getKey(), e.getValue().m_6426_());
        return copy;
    }
    @Override public String getAsString() { return toString(); }

    @Override public boolean equals(Object o) { return this == o || (o instanceof CompoundTag c && f_128329_.equals(c.f_128329_)); }
    @Override public int hashCode() { return f_128329_.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        // Keys come out in the backing HashMap's order, whereas the game's SNBT writer sorts them
        // first, so the same tag may print in a different key order here.
        for (String key : new LinkedHashSet<>(f_128329_.keySet())) {
            sb.append(first ? "" : ",").append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(':').append(f_128329_.get(key));
            first = false;
        }
        return sb.append('}').toString();
    }
}
