// Stand-in for Minecraft's Blocks (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Block constants, each registered in BuiltInRegistries.BLOCK under an id made from its field name.
 * Behaviour follows what the callers show: f_50016_ is the air the level holds where nothing was
 * set, f_49990_/f_49991_ hold fluids, f_50083_ burns and needs support, f_50125_ stacks layers,
 * f_50087_/f_50325_ hold a container, f_50450_ glows, f_50359_/f_50034_ are plants.
 */
public class Blocks {
    public static final Block f_152550_ = register("f_152550_", new Block(s("f_152550_")));
    public static final Block f_220864_ = register("f_220864_", new Block(s("f_220864_")));
    public static final Block f_49990_ = register("f_49990_", new LiquidBlock(liquid(s("f_49990_"), Fluids.WATER, 0)));
    public static final Block f_49991_ = register("f_49991_", new LiquidBlock(liquid(s("f_49991_"), Fluids.LAVA, 15)));
    public static final Block f_49992_ = register("f_49992_", new Block(s("f_49992_")));
    public static final Block f_49994_ = register("f_49994_", new Block(s("f_49994_")));
    public static final Block f_49998_ = register("f_49998_", new Block(s("f_49998_")));
    public static final Block f_50016_ = register("f_50016_", new Block(air(s("f_50016_"))));
    public static final Block f_50033_ = register("f_50033_", new Block(s("f_50033_")));
    public static final Block f_50034_ = register("f_50034_", new BushBlock(plant(s("f_50034_"))));
    public static final Block f_50058_ = register("f_50058_", new Block(s("f_50058_")));
    public static final Block f_50069_ = register("f_50069_", new Block(s("f_50069_")));
    public static final Block f_50080_ = register("f_50080_", new Block(s("f_50080_")));
    public static final Block f_50083_ = register("f_50083_", new Block(fire(s("f_50083_"))));
    public static final Block f_50084_ = register("f_50084_", new Block(s("f_50084_")));
    public static final Block f_50087_ = register("f_50087_", new Block(container(s("f_50087_"))));
    public static final Block f_50125_ = register("f_50125_", new SnowLayerBlock(snow(s("f_50125_"))));
    public static final Block f_50126_ = register("f_50126_", new Block(s("f_50126_")));
    public static final Block f_50127_ = register("f_50127_", new Block(s("f_50127_")));
    public static final Block f_50128_ = register("f_50128_", new Block(s("f_50128_")));
    public static final Block f_50142_ = register("f_50142_", new Block(s("f_50142_")));
    public static final Block f_50195_ = register("f_50195_", new Block(s("f_50195_")));
    public static final Block f_50260_ = register("f_50260_", new Block(s("f_50260_")));
    public static final Block f_50325_ = register("f_50325_", new Block(container(s("f_50325_"))));
    public static final Block f_50354_ = register("f_50354_", new Block(s("f_50354_")));
    public static final Block f_50359_ = register("f_50359_", new BushBlock(plant(s("f_50359_"))));
    public static final Block f_50440_ = register("f_50440_", new Block(s("f_50440_")));
    public static final Block f_50450_ = register("f_50450_", new Block(light(s("f_50450_"), 3)));
    public static final Block f_50493_ = register("f_50493_", new Block(s("f_50493_")));
    public static final Block f_50546_ = register("f_50546_", new Block(s("f_50546_")));
    public static final Block f_50568_ = register("f_50568_", new Block(s("f_50568_")));
    public static final Block f_50599_ = register("f_50599_", new Block(s("f_50599_")));
    public static final Block f_50652_ = register("f_50652_", new Block(s("f_50652_")));
    public static final Block f_50683_ = register("f_50683_", new Block(s("f_50683_")));
    public static final Block f_50684_ = register("f_50684_", new Block(s("f_50684_")));
    public static final Block f_50685_ = register("f_50685_", new Block(s("f_50685_")));
    public static final Block f_50723_ = register("f_50723_", new Block(s("f_50723_")));
    public static final Block f_50730_ = register("f_50730_", new Block(s("f_50730_")));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, new ResourceLocation(id), block);
    }

    private static Block.Settings s(String name) { return new Block.Settings(name); }

    private static Block.Settings passable(Block.Settings s, float hardness) {
        s.collides = false;
        s.replaceable = true;
        s.hardness = hardness;
        return s;
    }

    private static Block.Settings air(Block.Settings s) {
        s.air = true;
        return passable(s, 0.0F);
    }

    private static Block.Settings liquid(Block.Settings s, Fluid fluid, int light) {
        s.fluid = new FluidState(fluid, 8, true);
        s.light = light;
        return passable(s, 100.0F);
    }

    private static Block.Settings fire(Block.Settings s) {
        s.light = 15;
        s.needsSupport = true;
        return passable(s, 0.0F);
    }

    private static Block.Settings snow(Block.Settings s) {
        s.needsSupport = true;
        return passable(s, 0.1F);
    }

    private static Block.Settings plant(Block.Settings s) {
        s.needsSupport = true;
        return passable(s, 0.0F);
    }

    private static Block.Settings container(Block.Settings s) {
        s.entityBlock = true;
        s.hardness = 2.5F;
        return s;
    }

    private static Block.Settings light(Block.Settings s, int light) {
        s.light = light;
        return s;
    }
}
