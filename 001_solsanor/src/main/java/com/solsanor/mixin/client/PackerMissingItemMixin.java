/*
 * Swaps the ItemSelectEntry constructed inside createItem for a MissingAwareItemSelectEntry when
 * the entry definition carries a metadata flag. The redirect receives the constructor's three
 * arguments followed by createItem's own arguments, which is how it reaches the definition and the
 * value holder.
 */
package com.solsanor.mixin.client;

import com.solsanor.client.config.MissingAwareItemSelectEntry;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.com.bunkercore.packer.PackerEntryFactory;
import org.com.bunkercore.packer.PackerRegistry;
import org.com.bunkercore.packer.model.StructureEntry;
import org.com.bunkercore.screen.entry.ItemSelectEntry;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = PackerEntryFactory.class, remap = false)
public abstract class PackerMissingItemMixin {
    /**
     * Entries flagged with {@code solsanor:preserve_missing_item} get a
     * selector that can read the raw stored value, so unresolved items are
     * kept instead of being replaced.
     */
    @Redirect(
            method = "createItem",
            remap = false,
            at = @At(
                    value = "NEW",
                    target = "org/com/bunkercore/screen/entry/ItemSelectEntry"
            )
    )
    private static ItemSelectEntry solsanor$preserveUnresolved(
            Component label,
            Supplier<ItemStack> getter,
            Consumer<ItemStack> setter,
            Component originalLabel,
            PackerRegistry.ValueHolder holder,
            StructureEntry definition
    ) {
        // Only an exact Boolean.TRUE selects the aware entry; an absent or other value keeps the
        // plain three-argument construction. holder::get is passed as an extra supplier, so each
        // read asks the holder at that moment.
        return Boolean.TRUE.equals(definition.getMeta("solsanor:preserve_missing_item"))
                ? new MissingAwareItemSelectEntry(label, getter, setter, holder::get)
                : new ItemSelectEntry(label, getter, setter);
    }
}
