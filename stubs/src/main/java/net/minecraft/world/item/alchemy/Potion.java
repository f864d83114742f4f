// Stand-in for Minecraft's Potion (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

/** A potion kind: the effects a bottle of it gives. */
public class Potion {
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) { this.effects = List.of(effects); }

    List<MobEffectInstance> effects() { return effects; }

    public boolean m_43491_() {
        for (MobEffectInstance effect : effects) if (effect.m_19544_().m_8093_()) return true;
        return false;
    }
}
