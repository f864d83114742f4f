/*
 * Registers three block-position memory types in the solsanor namespace through a deferred
 * register. Each is built with Optional.empty() as its codec, so these memories are not written to
 * the entity's save data.
 */
package com.solsanor.level.register;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block-position memories of the zombie brain: the block being dug towards, the container holding
 * armour, and the block the attack target stands on.
 */
public class ModMemoryModuleTypes {
    /**
     * The entries below resolve only after this register has been attached to the mod event bus
     * and registration has run.
     */
    public static final DeferredRegister<MemoryModuleType<?>> MEMORY_MODULES = DeferredRegister.create(ForgeRegistries.MEMORY_MODULE_TYPES, "solsanor");

    public static final RegistryObject<MemoryModuleType<BlockPos>> TARGET_BLOCK_POS = MEMORY_MODULES.register("target_block_pos",
            () -> new MemoryModuleType<>(Optional.empty()));
    /**
     * The registry name keeps the spelling "arrmor", and any lookup by name must use it exactly.
     */
    public static final RegistryObject<MemoryModuleType<BlockPos>> TARGET_BLOCK_POS_ARRMOR = MEMORY_MODULES.register("target_block_pos_arrmor",
            () -> new MemoryModuleType<>(Optional.empty()));
    public static final RegistryObject<MemoryModuleType<BlockPos>> ATTACK_TARGET_BLOCK_POS = MEMORY_MODULES.register("attack_target_block_pos",
            () -> new MemoryModuleType<>(Optional.empty()));
}
