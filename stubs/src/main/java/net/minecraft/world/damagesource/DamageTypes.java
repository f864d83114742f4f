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

    public static final ResourceKey<DamageType> f_268434_ = key("hot_floor");
    public static final ResourceKey<DamageType> f_268441_ = key("cramming");
    public static final ResourceKey<DamageType> f_268468_ = key("in_fire");
    public static final ResourceKey<DamageType> f_268546_ = key("lava");
    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    public static final ResourceKey<DamageType> f_268631_ = key("on_fire");
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    public static final ResourceKey<DamageType> f_268722_ = key("drown");

    /**
     * Each key also goes into ALL, so all() lists just these eight, where the game declares many
     * more damage types.
     */
    static ResourceKey<DamageType> key(String id) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id));
        ALL.add(key);
        return key;
    }

    /** Every vanilla damage type key (for the host filling the damage type registry). */
    public static List<ResourceKey<DamageType>> all() { return Collections.unmodifiableList(ALL); }
}
