// Stand-in for Minecraft's DamageTypes (host engine, not rebuilt): keys of the damage types the project checks.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    private static final List<ResourceKey<DamageType>> ALL = new ArrayList<>();

    public static final ResourceKey<DamageType> f_268434_ = key("f_268434_");
    public static final ResourceKey<DamageType> f_268441_ = key("f_268441_");
    public static final ResourceKey<DamageType> f_268468_ = key("f_268468_");
    public static final ResourceKey<DamageType> f_268546_ = key("f_268546_");
    public static final ResourceKey<DamageType> f_268612_ = key("f_268612_");
    public static final ResourceKey<DamageType> f_268631_ = key("f_268631_");
    public static final ResourceKey<DamageType> f_268671_ = key("f_268671_");
    public static final ResourceKey<DamageType> f_268722_ = key("f_268722_");

    static ResourceKey<DamageType> key(String id) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id));
        ALL.add(key);
        return key;
    }

    /** Every vanilla damage type key (for the host filling the damage type registry). */
    public static List<ResourceKey<DamageType>> all() { return Collections.unmodifiableList(ALL); }
}
