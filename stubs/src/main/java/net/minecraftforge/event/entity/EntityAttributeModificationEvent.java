// Stand-in for Forge's EntityAttributeModificationEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: mods add attributes to existing living entity types; the host applies getAdded(). */
public class EntityAttributeModificationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, Set<Attribute>> attributes;
    private final Map<EntityType<? extends LivingEntity>, List<Attribute>> added = new LinkedHashMap<>();

    /** The attributes each living entity type has now. */
    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, Set<Attribute>> current) {
        this.attributes = new LinkedHashMap<>();
        current.forEach((type, set) -> attributes.put(type, new LinkedHashSet<>(set)));
    }

    public List<EntityType<? extends LivingEntity>> getTypes() { return new ArrayList<>(attributes.keySet()); }

    public boolean has(EntityType<? extends LivingEntity> type, Attribute attribute) {
        Set<Attribute> set = attributes.get(type);
        return set != null && set.contains(attribute);
    }

    public void add(EntityType<? extends LivingEntity> type, Attribute attribute) {
        // Only the attribute is recorded here, with no value; Forge's two-argument add gives it
        // the attribute's default value.
        attributes.computeIfAbsent(type, t -> new LinkedHashSet<>()).add(attribute);
        added.computeIfAbsent(type, t -> new ArrayList<>()).add(attribute);
    }

    public Map<EntityType<? extends LivingEntity>, List<Attribute>> getAdded() { return added; }
}
