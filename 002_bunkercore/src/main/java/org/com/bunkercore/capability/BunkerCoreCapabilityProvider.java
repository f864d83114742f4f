/*
 * Exposes one lazily created BunkerCoreCapability to Forge under PLAYER_VALUE and serializes it as
 * one CompoundTag. The LazyOptional and both NBT methods go through create(), so they share the
 * same instance.
 */
package org.com.bunkercore.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bunkercore Capability 的入口。
 *
 * 这里负责把 {@link BunkerCoreCapability} 暴露给 Forge 的能力系统，并处理序列化/反序列化。
 */
public class BunkerCoreCapabilityProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    public static final Capability<IBunkercoreData> PLAYER_VALUE =  CapabilityManager.get(new CapabilityToken<>(){});

    private IBunkercoreData eodCapability = null;
    private final LazyOptional<IBunkercoreData> optional = LazyOptional.of(this::create);

    /**
     * Builds the instance on first use and reuses it afterwards. Because of this, deserialization
     * before any capability lookup still fills the object that the optional later hands out.
     */
    private IBunkercoreData create(){
        if (eodCapability == null){
            eodCapability = new BunkerCoreCapability();
        }
        return eodCapability;
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any other capability gets an empty optional, and the side is never consulted.
        return cap == PLAYER_VALUE ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        create().savaNBtData(tag);

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {

        create().loadNbtData(tag);
    }

    public void invalidate(){
        // After this, lookups through the shared optional no longer yield the data.
        optional.invalidate();
    }
}
