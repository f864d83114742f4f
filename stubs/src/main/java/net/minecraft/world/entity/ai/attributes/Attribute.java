// Stand-in for Minecraft's Attribute (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

/** An attribute kind: its description key and the base value new instances start with. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double m_22082_() { return defaultValue; }

    public String m_22087_() { return descriptionId; }

    /** Brings a value into the attribute's allowed range. */
    public double m_6740_(double value) { return value; }

    @Override public String toString() { return descriptionId; }
}
