// Stand-in for Minecraft's DamageSources (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Makes damage sources with holders from the level's damage type registry. */
public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess access) {
        // A null access leaves no registry, so every key gets a detached holder.
        this.types = access == null ? null : access.registry(Registries.f_268580_).orElse(null);
    }

    /** The registered holder for a key; a detached holder with the key when none is registered. */
    public Holder<DamageType> holder(ResourceKey<DamageType> key) {
        if (types != null && types.m_7804_(key.m_135782_())) return types.m_246971_(key);
        // A key missing from the registry gets a detached holder here, where the game's lookup
        // throws.
        return new Holder.Reference<>(key, new DamageType(key.m_135782_().m_135815_()));
    }

    private Holder<DamageType> holder(String id) {
        return holder(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id)));
    }

    public DamageSource m_269354_() { return new DamageSource(holder("cramming")); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(holder("mob_attack"), mob); }
    public DamageSource arrow(net.minecraft.world.entity.projectile.AbstractArrow arrow, Entity owner) {
        return new DamageSource(holder("arrow"), arrow, owner);
    }

    public DamageSource m_269036_(Entity direct, Entity causing) {
        return new DamageSource(holder(causing != null ? "player_explosion" : "explosion"), direct, causing);
    }
}
