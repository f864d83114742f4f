// Stand-in for Minecraft's MobSpawnSettings (host engine, not rebuilt): the mobs a biome spawns, per category.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * The builder always gives empty settings and nothing fills the map, so every category yields an
 * empty list, unlike the game, which returns the spawns added to the builder.
 */
public class MobSpawnSettings {
    private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);


    public synchronized WeightedRandomList<SpawnerData> m_151798_(MobCategory category) {
        return WeightedRandomList.of(List.copyOf(spawners.getOrDefault(category, List.of())));
    }

    public static class Builder {
        public MobSpawnSettings m_48381_() { return new MobSpawnSettings(); }
    }

    public static class SpawnerData implements WeightedEntry {
        public final EntityType<?> f_48404_;
        private final int weight;

        public SpawnerData(EntityType<?> type, int weight) {
            this.f_48404_ = type;
            this.weight = weight;
        }

        @Override
        public int weight() { return weight; }
    }
}
