// Stand-in for Minecraft's ArmorItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item implements Equipable {
    private final ArmorMaterial material;
    private final Type type;

    /**
     * Unlike Minecraft's constructor, this one registers no dispenser behaviour and builds no
     * attribute modifiers.
     */
    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.durability(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    public ArmorMaterial m_40401_() { return material; }
    @Override public EquipmentSlot m_40402_() { return type.slot(); }
    public int m_40404_() { return material.m_7366_(type); }
    public float m_40405_() { return material.m_6651_(); }

    @Override int enchantmentValue() { return material.m_6646_(); }

    public enum Type {
        HELMET("HEAD"), CHESTPLATE("CHEST"), LEGGINGS("LEGS"), BOOTS("FEET");

        private final String slotName;

        Type(String slotName) { this.slotName = slotName; }

        EquipmentSlot slot() { return EquipmentSlot.valueOf(slotName); }
    }
}
