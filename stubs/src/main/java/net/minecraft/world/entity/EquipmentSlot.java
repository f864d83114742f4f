// Stand-in for Minecraft's EquipmentSlot (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    ;
    public static class Type {
    }
}
