// Stand-in for Minecraft's FoodProperties (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.food;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.effect.MobEffectInstance;

/** What eating an item gives: nutrition, saturation and effects with their chances. */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final List<EffectChance> effects;

    public FoodProperties(int nutrition, float saturationModifier, List<EffectChance> effects) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.effects = List.copyOf(effects);
    }

    public int m_38744_() { return nutrition; }

    public List<EffectChance> m_38749_() { return effects; }

    /** An effect and the chance (0..1) that eating applies it. */
    public static final class EffectChance {
        private final Supplier<MobEffectInstance> effect;
        private final float chance;

        public EffectChance(Supplier<MobEffectInstance> effect, float chance) {
            this.effect = effect;
            this.chance = chance;
        }

        public MobEffectInstance getFirst() { return effect.get(); }

        public Float getSecond() { return chance; }
    }
}
