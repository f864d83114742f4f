/*
 * Intercepts the first label component that createEntryInternal builds and picks m_237115_ or
 * m_237113_ per entry from the entry's metadata and the label text.
 */
package com.solsanor.mixin.client;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.com.bunkercore.packer.PackerEntryFactory;
import org.com.bunkercore.packer.PackerRegistry;
import org.com.bunkercore.packer.model.StructureEntry;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = PackerEntryFactory.class, remap = false)
public abstract class PackerConfigLabelMixin {
    @Redirect(
            method = "createEntryInternal",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    remap = true,
                    target = "Lnet/minecraft/network/chat/Component;literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;",
                    ordinal = 0
            )
    )
    private static MutableComponent solsanor$localizedLabel(
            String label,
            StructureEntry definition,
            PackerRegistry.ValueHolder holder
    ) {
        // Boolean.TRUE.equals treats a missing, null or non-Boolean flag as false. Both tests must
        // pass: a flagged label "config.solsanor.speed" goes to m_237115_, while a flagged
        // "misc.speed" or any unflagged label goes to m_237113_.
        return Boolean.TRUE.equals(definition.getMetadata().get("solsanor:translated_label"))
                && (label.startsWith("solsanor.") || label.startsWith("config.solsanor."))
                ? Component.m_237115_(label)
                : Component.m_237113_(label);
    }
}
