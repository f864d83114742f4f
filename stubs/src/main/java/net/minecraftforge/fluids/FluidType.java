// Stand-in for Forge's FluidType (host engine, not rebuilt): the kind of a fluid (water, lava, ...), named by its description id.
package net.minecraftforge.fluids;

public class FluidType {
    private final String descriptionId;

    /**
     * Built straight from a description id here; Forge builds a FluidType from
     * FluidType.Properties.
     */
    public FluidType(String descriptionId) { this.descriptionId = descriptionId; }


    @Override public String toString() { return "FluidType[" + descriptionId + "]"; }
}
