// Stand-in for Forge's ForgeMod (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;

/** Forge's own entries, registered when this class loads. */
public class ForgeMod {
    /**
     * Fluid types go to a registry private to this class; in Forge they are in
     * ForgeRegistries.FLUID_TYPES.
     */
    private static final IForgeRegistry<FluidType> FLUID_TYPES = new ForgeRegistry<>(new ResourceLocation("forge", "fluid_type"));

    public static final RegistryObject<Attribute> BLOCK_REACH =
            attribute("block_reach", new RangedAttribute("forge.block_reach", 4.5D, 0.0D, 1024.0D));
    public static final RegistryObject<Attribute> ENTITY_REACH =
            attribute("entity_reach", new RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));
    public static final RegistryObject<FluidType> WATER_TYPE = fluid("water", new FluidType("block.minecraft.water"));

    private static RegistryObject<Attribute> attribute(String name, Attribute value) {
        ResourceLocation id = new ResourceLocation("forge", name);
        ForgeRegistries.ATTRIBUTES.register(id, value);
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }

    private static RegistryObject<FluidType> fluid(String name, FluidType value) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        FLUID_TYPES.register(id, value);
        return RegistryObject.create(id, FLUID_TYPES);
    }
}
