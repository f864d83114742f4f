// Stand-in for Minecraft's AttributeMap (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One entity's attribute instances, made from its type's supplier when first asked for. */
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /** The instance for an attribute, or null when the entity does not have that attribute. */
    public AttributeInstance getInstance(Attribute attribute) {
        // The empty callback means modifier changes are reported nowhere in this stub, whereas
        // Minecraft's attribute map collects changed attributes for syncing.
        return instances.computeIfAbsent(attribute, a -> supplier == null ? null : supplier.createInstance(i -> { }, a));
    }

    public boolean m_22171_(Attribute attribute) {
        return instances.get(attribute) != null || supplier != null && supplier.hasAttribute(attribute);
    }

    public double getValue(Attribute attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.calculateValue();
    }


    /** Instances made so far. */
    public Collection<AttributeInstance> instances() { return Collections.unmodifiableCollection(instances.values()); }
}
