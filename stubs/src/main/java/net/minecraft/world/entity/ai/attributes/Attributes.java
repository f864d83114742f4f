// Stand-in for Minecraft's Attributes (host engine, not rebuilt): the vanilla attributes the project names.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Attributes {
    private static final Map<String, Attribute> ALL = new LinkedHashMap<>();

    public static final Attribute f_22276_ = add("generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute f_22277_ = add("generic.follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Attribute f_22278_ = add("generic.knockback_resistance", 0.0D, 0.0D, 1.0D);
    public static final Attribute f_22279_ = add("generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Attribute f_22281_ = add("generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute f_22282_ = add("generic.attack_knockback", 0.0D, 0.0D, 5.0D);
    public static final Attribute f_22283_ = add("generic.attack_speed", 4.0D, 0.0D, 1024.0D);
    public static final Attribute f_22284_ = add("generic.armor", 0.0D, 0.0D, 30.0D);
    public static final Attribute f_22285_ = add("generic.armor_toughness", 0.0D, 0.0D, 20.0D);

    /**
     * The game puts these in its built-in attribute registry and marks several as client-synced;
     * this stub has no sync flag and registers through ForgeRegistries instead.
     */
    private static Attribute add(String name, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name." + name, defaultValue, min, max);
        ALL.put(name, attribute);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", name), attribute);
        return attribute;
    }

    /** The vanilla attributes by id (for the host filling the attribute registry). */
    public static Map<String, Attribute> all() { return Collections.unmodifiableMap(ALL); }
}
