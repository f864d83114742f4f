// Stand-in for Minecraft's Property (host engine, not rebuilt): a named block state property with its allowed values.
package net.minecraft.world.level.block.state.properties;

/**
 * Equality is by identity here, while Minecraft's properties compare by name and value type.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    /** Whether the value is one this property can take. */
    public abstract boolean allows(T value);

    /** The value a block's default state takes. */
    public abstract T firstValue();

    @Override
    public String toString() { return name; }
}
