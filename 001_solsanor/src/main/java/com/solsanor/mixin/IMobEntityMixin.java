package com.solsanor.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes vanilla mob fields: the loot table setter and the pathing members. */
@Mixin(Mob.class)
public interface IMobEntityMixin {

    /**
     * Overwrites the mob's loot table field directly.
     */
    @Accessor("lootTable")
    void setDeathLootTable(ResourceLocation resource);

    /** The PathNavigation currently stored in the mob's navigation field. */
    @Accessor("navigation")
    PathNavigation getTrueNavigator();

    /**
     * Reads the field itself, so any method that returns a different controller is bypassed.
     */
    @Accessor("moveControl")
    MoveControl getTrueMoveControl();
}
