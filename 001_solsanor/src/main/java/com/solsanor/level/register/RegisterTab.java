package com.solsanor.level.register;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class RegisterTab {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "solsanor");

    /** Every solsanor item, in registration order. */
    public static final RegistryObject<CreativeModeTab> SOLSANOR_TAB = CREATIVE_MODE_TABS.register("solsanor_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.m_237115_("itemGroup.solsanor"))
                    .icon(() -> new ItemStack(RegisterItem.COPPER_SWORD.get()))
                    .displayItems((parameters, output) -> RegisterItem.ITEMS.getEntries()
                            .forEach(item -> output.accept(item.get())))
                    .build());
}
