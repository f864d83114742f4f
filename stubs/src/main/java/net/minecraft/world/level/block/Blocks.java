// Stand-in for Minecraft's Blocks (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Block constants, each registered in BuiltInRegistries.BLOCK under the game's id.
 * Behaviour follows what the callers show: f_50016_ is the air the level holds where nothing was
 * set, f_49990_/f_49991_ hold fluids, f_50083_/f_50084_ burn and need support, f_50125_ stacks layers,
 * f_50087_/f_50325_ hold a container, f_50450_/f_50723_ glow, f_50359_/f_50034_ are plants.
 */
public class Blocks {
    /**
     * Registered with no light level here, while Minecraft's nether portal gives light 11.
     */
    public static final Block f_152550_ = register("deepslate", new Block(s("deepslate")));
    public static final Block f_220864_ = register("mud", new Block(s("mud")));
    public static final Block f_49990_ = register("water", new LiquidBlock(liquid(s("water"), Fluids.WATER, 0)));
    public static final Block f_49991_ = register("lava", new LiquidBlock(liquid(s("lava"), Fluids.LAVA, 15)));
    public static final Block f_49992_ = register("sand", new Block(s("sand")));
    public static final Block f_49994_ = register("gravel", new Block(s("gravel")));
    public static final Block f_49998_ = register("nether_gold_ore", new Block(s("nether_gold_ore")));
    public static final Block f_50016_ = register("air", new Block(air(s("air"))));
    public static final Block f_50033_ = register("cobweb", new Block(s("cobweb")));
    public static final Block f_50034_ = register("grass", new BushBlock(plant(s("grass"))));
    public static final Block f_50058_ = register("glass", new Block(s("glass")));
    public static final Block f_50069_ = register("stone", new Block(s("stone")));
    public static final Block f_50080_ = register("obsidian", new Block(s("obsidian")));
    public static final Block f_50083_ = register("fire", new Block(fire(s("fire"))));
    public static final Block f_50084_ = register("soul_fire", new Block(light(fire(s("soul_fire")), 10)));
    public static final Block f_50087_ = register("chest", new Block(container(s("chest"))));
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(snow(s("snow"))));
    public static final Block f_50126_ = register("ice", new Block(s("ice")));
    public static final Block f_50127_ = register("snow_block", new Block(s("snow_block")));
    public static final Block f_50128_ = register("cactus", new Block(s("cactus")));
    public static final Block f_50142_ = register("nether_portal", new Block(portal(s("nether_portal"))));
    public static final Block f_50195_ = register("mycelium", new Block(s("mycelium")));
    public static final Block f_50260_ = register("dragon_egg", new Block(s("dragon_egg")));
    public static final Block f_50325_ = register("trapped_chest", new Block(container(s("trapped_chest"))));
    public static final Block f_50354_ = register("packed_ice", new Block(s("packed_ice")));
    public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(plant(s("tall_grass"))));
    public static final Block f_50440_ = register("grass_block", new Block(s("grass_block")));
    public static final Block f_50450_ = register("magma_block", new Block(light(s("magma_block"), 3)));
    public static final Block f_50493_ = register("dirt", new Block(s("dirt")));
    public static final Block f_50546_ = register("coarse_dirt", new Block(s("coarse_dirt")));
    public static final Block f_50568_ = register("blue_ice", new Block(s("blue_ice")));
    public static final Block f_50599_ = register("podzol", new Block(s("podzol")));
    public static final Block f_50652_ = register("cobblestone", new Block(s("cobblestone")));
    /**
     * A plain block with no light here, while Minecraft's campfire is its own block type with a
     * block entity, lit by default with light 15 (the soul campfire 10).
     */
    public static final Block f_50683_ = register("campfire", new Block(s("campfire")));
    public static final Block f_50684_ = register("soul_campfire", new Block(s("soul_campfire")));
    /**
     * Uses none of the plant settings here, while in Minecraft the sweet berry bush is a bush that
     * has no collision and needs dirt-like ground below it.
     */
    public static final Block f_50685_ = register("sweet_berry_bush", new Block(s("sweet_berry_bush")));
    public static final Block f_50723_ = register("crying_obsidian", new Block(light(s("crying_obsidian"), 10)));
    public static final Block f_50730_ = register("blackstone", new Block(s("blackstone")));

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

    /** A portal has no collision shape. */
    private static Block.Settings portal(Block.Settings s) {
        s.collides = false;
        return s;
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
