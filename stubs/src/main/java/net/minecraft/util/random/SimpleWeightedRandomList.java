// Stand-in for Minecraft's SimpleWeightedRandomList (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public class SimpleWeightedRandomList<E> extends WeightedRandomList<WeightedEntry.Wrapper<E>> {
    SimpleWeightedRandomList(List<WeightedEntry.Wrapper<E>> items) { super(items); }

    public static <E> SimpleWeightedRandomList<E> m_185864_() { return new SimpleWeightedRandomList<>(List.of()); }

    /** Raw, as the callers chain add(...) straight off it and assign the result to typed lists. */
    @SuppressWarnings("rawtypes")
    public static Builder m_146263_() { return new Builder(); }

    public Optional<E> m_216820_(RandomSource random) { return m_216829_(random).map(WeightedEntry.Wrapper::m_146310_); }

    public static class Builder<E> {
        private final List<WeightedEntry.Wrapper<E>> items = new ArrayList<>();

        public Builder<E> m_146271_(E data, int weight) {
            items.add(new WeightedEntry.Wrapper<>(data, weight));
            return this;
        }

        public SimpleWeightedRandomList<E> m_146270_() { return new SimpleWeightedRandomList<>(items); }
    }
}
