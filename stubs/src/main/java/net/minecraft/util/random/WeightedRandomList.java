// Stand-in for Minecraft's WeightedRandomList (host engine, not rebuilt): entries drawn in proportion to their weights.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;
    private final int totalWeight;

    protected WeightedRandomList(List<E> items) {
        this.items = List.copyOf(items);
        int total = 0;
        // The weights are summed in an int with no limit check, where the game throws once the sum
        // exceeds Integer.MAX_VALUE.
        for (E e : items) total += e.weight();
        this.totalWeight = total;
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> of(List<E> items) { return new WeightedRandomList<>(items); }

    public boolean m_146337_() { return items.isEmpty(); }
    public List<E> m_146338_() { return items; }

    /** An entry chosen with probability weight / total weight; empty when the total is zero. */
    public Optional<E> m_216829_(RandomSource random) {
        if (totalWeight <= 0) return Optional.empty();
        int roll = random.m_188503_(totalWeight);
        for (E e : items) {
            roll -= e.weight();
            if (roll < 0) return Optional.of(e);
        }
        return Optional.empty();
    }
}
