// Stand-in for Minecraft's Attributes (host engine, not rebuilt): the vanilla attributes the project names.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Attributes {
    private static final Map<String, Attribute> ALL = new LinkedHashMap<>();

    public static final Attribute f_22276_ = add("f_22276_", 20.0D, 1.0D, 1024.0D);
    public static final Attribute f_22277_ = add("f_22277_", 32.0D, 0.0D, 2048.0D);
    public static final Attribute f_22278_ = add("f_22278_", 0.0D, 0.0D, 1.0D);
    public static final Attribute f_22279_ = add("f_22279_", 0.7D, 0.0D, 1024.0D);
    public static final Attribute f_22281_ = add("f_22281_", 2.0D, 0.0D, 2048.0D);
    public static final Attribute f_22282_ = add("f_22282_", 0.0D, 0.0D, 5.0D);
    public static final Attribute f_22283_ = add("f_22283_", 4.0D, 0.0D, 1024.0D);
    public static final Attribute f_22284_ = add("f_22284_", 0.0D, 0.0D, 30.0D);
    public static final Attribute f_22285_ = add("f_22285_", 0.0D, 0.0D, 20.0D);

    private static Attribute add(String name, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name." + name, defaultValue, min, max);
        ALL.put(name, attribute);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", name), attribute);
        return attribute;
    }

    /** The vanilla attributes by field name (for the host filling the attribute registry). */
    public static Map<String, Attribute> all() { return Collections.unmodifiableMap(ALL); }
}
