/*
 * Contract for the player data holder: copy from another holder, save to and load from NBT, and
 * expose the component container.
 */
package org.com.bunkercore.capability;

import net.minecraft.nbt.CompoundTag;

/**
 * Bunkercore Capability 数据容器的注册约定。
 *
 * 这里统一要求能复制、序列化和加载自身的容器都实现同一套接口。
 */
public interface IBunkercoreData {

    void copy(IBunkercoreData data);

    CompoundTag savaNBtData(CompoundTag tag);

    void loadNbtData(CompoundTag tag);

    BunkerCoreData getCapability();
}
