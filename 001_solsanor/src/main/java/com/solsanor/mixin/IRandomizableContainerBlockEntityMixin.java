/*
 * Accessor mixin that gives read access to the lootTable field of
 * RandomizableContainerBlockEntity, reached by casting the block entity to this interface.
 */
package com.solsanor.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RandomizableContainerBlockEntity.class)
public interface IRandomizableContainerBlockEntityMixin {
    @Accessor("lootTable")
    ResourceLocation getLootTable();
}
