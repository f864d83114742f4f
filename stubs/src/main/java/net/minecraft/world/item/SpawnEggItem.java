// Stand-in for Minecraft's SpawnEggItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

/** A spawn egg for one entity type; eggs are looked up by their type. */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new IdentityHashMap<>();

    /**
     * Both colours are ignored here; Minecraft keeps them for tinting.
     */
    public SpawnEggItem(EntityType<?> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        BY_TYPE.put(type, this);
    }

    public static SpawnEggItem m_43213_(EntityType<?> type) { return BY_TYPE.get(type); }
}
