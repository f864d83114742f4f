/*
 * Persists one boolean, spawned, as level saved data named solsanor_override_mirage. get reaches a
 * DimensionDataStorage through the given ServerLevel and passes it load as the reader and the
 * no-argument constructor as the factory for fresh data. load and the overriding m_7176_ move the
 * flag to and from the Spawned key of a CompoundTag.
 */
package com.solsanor.event.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Simple world data storing whether the Override Mirage has been spawned.
 */
public class OverrideMirageSavedData extends SavedData {

    public boolean spawned = false;

    public static OverrideMirageSavedData get(ServerLevel level) {
        DimensionDataStorage storage = level.m_7654_().m_129783_().m_8895_();
        return storage.m_164861_(
                OverrideMirageSavedData::load,
                OverrideMirageSavedData::new,
                "solsanor_override_mirage"
        );
    }

    public static OverrideMirageSavedData load(CompoundTag tag) {
        OverrideMirageSavedData data = new OverrideMirageSavedData();
        data.spawned = tag.m_128471_("Spawned");
        return data;
    }

    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Spawned", spawned);
        return tag;
    }
}
