// Stand-in for Minecraft's DefaultAttributes (host engine, not rebuilt): the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;

/**
 * Suppliers are put here by the host (vanilla types and the EntityAttributeCreationEvent results);
 * attributes added by EntityAttributeModificationEvent go through add. A type with no supplier gets
 * the attributes every living entity has.
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier supplier = type == null ? null : SUPPLIERS.get(type);
        return supplier != null ? supplier : living().m_22265_();
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    /** Gives a type one more attribute at its default value. */
    public static void add(EntityType<?> type, Attribute attribute) {
        AttributeSupplier.Builder builder = AttributeSupplier.builder();
        m_22297_(type).baseValues().forEach(builder::m_22268_);
        if (!m_22297_(type).hasAttribute(attribute)) builder.add(attribute);
        SUPPLIERS.put(type, builder.m_22265_());
    }

    private static AttributeSupplier.Builder living() {
        // Forge's extra living attributes, such as swim speed and entity gravity, are absent from
        // this stub's default set.
        return AttributeSupplier.builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22285_);
    }
}
