/*
 * Item selection entry that skips its save when no item is chosen and the stored raw value still
 * names an unresolved id. In every other case it defers to the inherited save.
 */
package com.solsanor.client.config;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.com.bunkercore.screen.entry.ItemSelectEntry;

/** 避免物品未加载时用空值覆盖真实残留对象。 */
public final class MissingAwareItemSelectEntry extends ItemSelectEntry {
    private final Supplier<Object> rawValue;

    public MissingAwareItemSelectEntry(Component label, Supplier<ItemStack> getter, Consumer<ItemStack> setter, Supplier<Object> rawValue) {
        super(label, getter, setter);
        this.rawValue = rawValue;
    }

    @Override
    public void save() {
        ItemStack selected = getSelectedStack();
        // Both conditions must hold: a null or m_41619_ selection alone still saves when the raw
        // id is resolved.
        if ((selected == null || selected.m_41619_()) && unresolved(rawValue.get())) return;
        super.save();
    }

    public static boolean unresolved(Object raw) {
        // A map contributes its "id" entry, and any other raw value is tested as-is, so "ns:path"
        // and {id: "ns:path"} behave alike.
        Object id = raw instanceof Map<?, ?> map ? map.get("id") : raw;
        // A null, a non-string, or a map without "id" counts as resolved.
        if (!(id instanceof String text)) return false;
        ResourceLocation location = ResourceLocation.m_135820_(text);
        // An id that m_135820_ cannot parse counts as resolved, and so does minecraft:air. A raw
        // "foo:bar" is unresolved only when f_257033_.m_7804_ is false for it.
        return location != null && !location.equals(new ResourceLocation("minecraft", "air")) && !BuiltInRegistries.f_257033_.m_7804_(location);
    }
}
