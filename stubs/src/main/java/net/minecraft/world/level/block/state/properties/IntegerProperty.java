// Stand-in for Minecraft's IntegerProperty (host engine, not rebuilt): a bounded whole-number block state property.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    private final int min;
    private final int max;

    /**
     * Bounds are not checked here, while Minecraft's IntegerProperty rejects a negative minimum or
     * a maximum not above the minimum.
     */
    public IntegerProperty(String name, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean allows(Integer value) { return value != null && value >= min && value <= max; }

    @Override
    public Integer firstValue() { return min; }
}
