/*
 * Maps string keys to components and writes each component's NBT into a sub-tag under its key. On
 * load it reads back only the keys present in the tag.
 */
package org.com.bunkercore.capability;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Bunkercore Capability 的组件容器。
 *
 * 每个组件以字符串 key 注册，并负责各自的 NBT 序列化逻辑。
 */
public class BunkerCoreData {
    private final Map<String, INbtSerializableData> components = new HashMap<>();

    public void registerComponent(String key, INbtSerializableData component) {
        // Registering the same key again replaces the earlier component.
        components.put(key, component);
    }

    @SuppressWarnings("unchecked")
    public <T extends INbtSerializableData> T getComponent(String key) {
        // Returns null for an unknown key. A wrong T fails with ClassCastException where the
        // result is assigned.
        return (T) components.get(key);
    }

    public void save(CompoundTag tag) {
        components.forEach((key, component) ->
                tag.m_128365_(key, component.serializeNBT()));
    }

    public void load(CompoundTag tag) {
        components.forEach((key, component) -> {
            if (tag.m_128441_(key)) {
                component.deserializeNBT(tag.m_128469_(key));
            }
        });
    }

    public interface INbtSerializableData {
        CompoundTag serializeNBT();
        void deserializeNBT(CompoundTag tag);
    }
}
