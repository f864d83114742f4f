/*
 * Registers one creative-mode tab. Its contents are collected from RegisterItem.ITEMS when the tab
 * fills its list, not when the class loads, so every new item entry shows up without a change
 * here. Its icon supplier calls get on COPPER_SWORD.
 */
package com.solsanor.level.register;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class RegisterTab {
    /**
     * The tab exists only after this register has been attached to the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "solsanor");

    /** Every solsanor item, in registration order. */
    public static final RegistryObject<CreativeModeTab> SOLSANOR_TAB = CREATIVE_MODE_TABS.register("solsanor_tab",
            () -> CreativeModeTab.m_257815_()
                    .m_257941_(Component.m_237115_("itemGroup.solsanor"))
                    .m_257737_(() -> new ItemStack(RegisterItem.COPPER_SWORD.get()))
                    .m_257501_((parameters, output) -> RegisterItem.ITEMS.getEntries()
                            .forEach(item -> output.m_246326_(item.get())))
                    .m_257652_());
}
