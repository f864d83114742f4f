/*
 * Holds one player's mod data as a single BunkerCoreData built from every factory registered so
 * far. Copy, save and load all work by passing through that container's NBT methods.
 */
package org.com.bunkercore.capability;

import net.minecraft.nbt.CompoundTag;

/**
 * Mod 核心能力数据的运行时容器。
 *
 * 所有实际数据项都集中到内部的 {@link BunkerCoreData} 中，便于统一复制、保存和加载。
 */
public class BunkerCoreCapability implements IBunkercoreData {

    private final BunkerCoreData coreData = new BunkerCoreData();

    public BunkerCoreCapability() {
        // 初始化时统一挂载注册过的组件，避免各处手动 new 一次。
        BunkerCoreRegistry.applyRegisteredComponents(coreData);

    }

    // 通过序列化把旧数据深拷贝到新实例，用于复活或跨生命周期同步。
    @Override
    public void copy(IBunkercoreData data) {
        CompoundTag tag = new CompoundTag();
        data.getCapability().save(tag);
        // Only components this instance registered are read back. Keys in the source tag with no
        // local component are ignored.
        this.coreData.load(tag);
    }

    // 保存所有数据项到给定 NBT，返回同一个标签对象便于链式使用。
    @Override
    public CompoundTag savaNBtData(CompoundTag tag) {
        coreData.save(tag);
        return tag;
    }


    @Override
    public void loadNbtData(CompoundTag tag) {
        coreData.load(tag);
    }

    @Override
    public BunkerCoreData getCapability() {
        return this.coreData;
    }
}
