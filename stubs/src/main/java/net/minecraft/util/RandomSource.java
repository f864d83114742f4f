// Stand-in for Minecraft's RandomSource (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Seeds from a new java.util.Random, where the game draws seeds from its own unique-seed
     * generator.
     */
    static RandomSource create() { return new Seeded(new Random().nextLong()); }
    static RandomSource m_216335_(long seed) { return new Seeded(seed); }

    void m_188584_(long seed);
    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double m_188583_();

    /** A value in [origin, bound). */
    default int m_216339_(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + m_188503_(bound - origin);
    }

    /** java.util.Random behind the interface, so a seed gives a repeatable sequence. */
    final class Seeded implements RandomSource {
        private final Random random;

        public Seeded(long seed) { this.random = new Random(seed); }

        @Override public void m_188584_(long seed) { random.setSeed(seed); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
