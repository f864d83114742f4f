// Stand-in for Minecraft's BooleanProperty (host engine, not rebuilt): a true/false block state property.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) {
        super(name);
    }

    @Override
    public boolean allows(Boolean value) { return value != null; }

    @Override
    public Boolean firstValue() { return false; }
}
