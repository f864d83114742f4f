// Stand-in for Minecraft's DimensionType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.dimension;

/** Whether the dimension has sky light and whether it has a ceiling. */
public record DimensionType(boolean f_223549_, boolean f_63856_) {
}
