/*
 * Keeps a thread-safe table from string ids to particle factories and builds talent-screen
 * particles from it. A static initializer fills the table with seven presets. Each preset pairs a
 * one-shot burst list with an optional single ambient particle, and callers may add or replace
 * entries through register. burst and ambient look up the factory by id and delegate to it. They
 * return an empty list or null for unknown ids, so a caller can spawn without first checking
 * isRegistered. Each particle is a TalentUiParticle whose later motion, shrinking and colour blend
 * come from its own update and currentColor.
 */
package org.com.bunkercore.screen.talent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TalentParticlePresets {

    /**
     * A preset: createBurst returns a list of particles spawned around x, y, and createAmbient
     * returns at most one particle per call. The default createAmbient yields none, so a factory
     * without an ambient effect need only implement createBurst.
     */
    public interface ParticleFactory {
        List<TalentUiParticle> createBurst(float x, float y);
        default TalentUiParticle createAmbient(float x, float y) { return null; }
    }

    /**
     * Keyed by preset id. A ConcurrentHashMap lets register run alongside lookups, and it rejects
     * null keys, which is why isRegistered tests for null before querying.
     */
    private static final Map<String, ParticleFactory> FACTORIES = new ConcurrentHashMap<>();

    static {
        // Sparkle burst: 26 particles leave the centre in random directions at 26 to 72 units per
        // second, while gravity of +22 bends them toward larger y. Each lives 0.5 to 1.0 s. Its
        // size of 1.6 to 3.2 shrinks by 1.4 per second, so even the smallest needs about 1.11 s to
        // reach 0.05 and life runs out first.
        register("sparkle", new ParticleFactory() {
            @Override
            public List<TalentUiParticle> createBurst(float x, float y) {
                List<TalentUiParticle> list = new ArrayList<>();
                for (int i = 0; i < 26; i++) {
                    double dir = Math.random() * Math.PI * 2.0;
                    double speed = 26 + Math.random() * 46.0;
                    list.add(new TalentUiParticle(x, y,
                            (float)(Math.cos(dir) * speed),
                            (float)(Math.sin(dir) * speed),
                            0.50f + (float)Math.random() * 0.5f,
                            1.6f + (float)Math.random() * 1.6f,
                            22f,
                            0xFFFFD75E, 0x00FFD75E,
                            -1.4f));
                }
                return list;
            }

            @Override
            public TalentUiParticle createAmbient(float x, float y) {
                // A particle appears on roughly 28 percent of calls, since random() must be at
                // most 0.28; the other calls yield null.
                if (Math.random() > 0.28) return null;
                double ang = Math.random() * Math.PI * 2.0;
                // Spawns on a ring 10 to 24 units from the centre, at rest horizontally and
                // drifting toward smaller y at 8 to 16 units per second with no gravity.
                float dist = 10f + (float)Math.random() * 14f;
                return new TalentUiParticle(
                        x + (float)Math.cos(ang) * dist,
                        y + (float)Math.sin(ang) * dist,
                        0f,
                        -8f - (float)Math.random() * 8f,
                        0.80f, 1.0f + (float)Math.random(),
                        0f,
                        0xAAFFD75E, 0x00FFD75E,
                        -0.6f);
            }
        });

        // Enchant burst: 18 particles are scattered over a box from x-14 to x+14 and from y-6 to
        // y+14. They drift sideways by at most 5 units per second and move toward smaller y at 18
        // to 40 units per second, with no gravity.
        register("enchant", new ParticleFactory() {
            @Override
            public List<TalentUiParticle> createBurst(float x, float y) {
                List<TalentUiParticle> list = new ArrayList<>();
                for (int i = 0; i < 18; i++) {
                    list.add(new TalentUiParticle(
                            x + (float)(Math.random() * 28 - 14),
                            y + (float)(Math.random() * 20 - 6),
                            (float)(Math.random() * 10 - 5),
                            -18f - (float)Math.random() * 22f,
                            0.70f + (float)Math.random() * 0.6f,
                            1.2f + (float)Math.random() * 1.4f,
                            0f,
                            0xFFC084FC, 0x00C084FC,
                            -0.8f));
                }
                return list;
            }

            @Override
            public TalentUiParticle createAmbient(float x, float y) {
                // About 22 percent of calls yield a particle, placed 10 units below the centre and
                // within 13 units to either side.
                if (Math.random() > 0.22) return null;
                return new TalentUiParticle(
                        x + (float)(Math.random() * 26 - 13),
                        y + 10f,
                        (float)(Math.random() * 6 - 3),
                        -14f - (float)Math.random() * 10f,
                        0.90f, 1.0f + (float)Math.random() * 1.2f,
                        0f,
                        0xB0C084FC, 0x00C084FC,
                        -0.5f);
            }
        });

        // Flame burst: 22 particles fly out at 14 to 44 units per second. An extra -18 on vy and
        // gravity of -34 push the cloud toward smaller y and keep it accelerating that way. Unlike
        // most presets, the end colour differs from the start in more than its top byte, so the
        // colour changes as well as the top byte.
        register("flame", new ParticleFactory() {
            @Override
            public List<TalentUiParticle> createBurst(float x, float y) {
                List<TalentUiParticle> list = new ArrayList<>();
                for (int i = 0; i < 22; i++) {
                    double dir = Math.random() * Math.PI * 2.0;
                    double speed = 14 + Math.random() * 30.0;
                    list.add(new TalentUiParticle(x, y,
                            (float)(Math.cos(dir) * speed),
                            (float)(Math.sin(dir) * speed - 18),
                            0.40f + (float)Math.random() * 0.4f,
                            2.0f + (float)Math.random() * 2.0f,
                            -34f,
                            0xFFFFB347, 0x66FF5722,
                            -2.2f));
                }
                return list;
            }

            @Override
            public TalentUiParticle createAmbient(float x, float y) {
                // Flame ambient fires on about 40 percent of calls, the highest rate of the
                // presets. With a 0.45 s life and size shrinking at 1.8 per second (0.86 s to
                // vanish from 1.6), life still ends it first.
                if (Math.random() > 0.40) return null;
                return new TalentUiParticle(
                        x + (float)(Math.random() * 18 - 9),
                        y + 8f,
                        (float)(Math.random() * 8 - 4),
                        -26f - (float)Math.random() * 14f,
                        0.45f, 1.6f + (float)Math.random() * 1.6f,
                        -18f,
                        0xFFFFB347, 0x33FF5722,
                        -1.8f);
            }
        });

        // Soul burst: each of the 16 particles uses one random angle for both its horizontal
        // offset (up to 8 units) and its horizontal speed (up to 12). A particle starting right of
        // centre therefore also moves right. All of them move toward smaller y at 12 to 28 units
        // per second under a weak -6 gravity.
        register("soul", new ParticleFactory() {
            @Override
            public List<TalentUiParticle> createBurst(float x, float y) {
                List<TalentUiParticle> list = new ArrayList<>();
                for (int i = 0; i < 16; i++) {
                    double dir = Math.random() * Math.PI * 2.0;
                    list.add(new TalentUiParticle(
                            x + (float)Math.cos(dir) * 8f,
                            y,
                            (float)(Math.cos(dir) * 12),
                            -12f - (float)Math.random() * 16f,
                            1.0f + (float)Math.random() * 0.8f,
                            1.4f + (float)Math.random() * 1.2f,
                            -6f,
                            0xFF4DE1E8, 0x004DE1E8,
                            -0.4f));
                }
                return list;
            }

            @Override
            public TalentUiParticle createAmbient(float x, float y) {
                // Fires on about 18 percent of calls with fixed life and size of 1.2. At -0.3 per
                // second the size only falls to 0.84 during that life.
                if (Math.random() > 0.18) return null;
                return new TalentUiParticle(
                        x + (float)(Math.random() * 24 - 12),
                        y + 8f,
                        (float)(Math.random() * 4 - 2),
                        -10f - (float)Math.random() * 8f,
                        1.20f, 1.2f,
                        -4f,
                        0x904DE1E8, 0x004DE1E8,
                        -0.3f);
            }
        });

        // Heart burst: 12 particles start along a 24-unit horizontal strip at y and move toward
        // smaller y at 20 to 38 units per second, while +8 gravity slows the climb. Size 2.2
        // shrinking by 0.2 per second would last about 10.75 s, so the 0.8 to 1.3 s life always
        // ends it.
        register("heart", new ParticleFactory() {
            @Override
            public List<TalentUiParticle> createBurst(float x, float y) {
                List<TalentUiParticle> list = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                    list.add(new TalentUiParticle(
                            x + (float)(Math.random() * 24 - 12),
                            y,
                            (float)(Math.random() * 8 - 4),
                            -20f - (float)Math.random() * 18f,
                            0.80f + (float)Math.random() * 0.5f,
                            2.2f,// flat size
                            8f,
                            0xFFFC4F6F, 0x00FC4F6F,
                            -0.2f));
                }
                return list;
            }

            @Override
            public TalentUiParticle createAmbient(float x, float y) {
                // Only about 12 percent of calls produce a particle, the lowest rate here. It
                // starts 6 units below the centre with a fixed vy of -16.
                if (Math.random() > 0.12) return null;
                return new TalentUiParticle(
                        x + (float)(Math.random() * 20 - 10),
                        y + 6f,
                        0f,
                        -16f,
                        1.0f, 2.0f,
                        6f,
                        0xC0FC4F6F, 0x00FC4F6F,
                        -0.1f);
            }
        });

        // End rod burst: 14 slow particles at 8 to 26 units per second, with -6 added to vy and -4
        // gravity. Their lives of 1.2 to 2.2 s are the longest burst lives in the table.
        register("end_rod", new ParticleFactory() {
            @Override
            public List<TalentUiParticle> createBurst(float x, float y) {
                List<TalentUiParticle> list = new ArrayList<>();
                for (int i = 0; i < 14; i++) {
                    double dir = Math.random() * Math.PI * 2.0;
                    double speed = 8 + Math.random() * 18.0;
                    list.add(new TalentUiParticle(x, y,
                            (float)(Math.cos(dir) * speed),
                            (float)(Math.sin(dir) * speed - 6),
                            1.2f + (float)Math.random(),
                            1.0f + (float)Math.random() * 0.8f,
                            -4f,
                            0xFFE8E0FF, 0x00E8E0FF,
                            -0.2f));
                }
                return list;
            }

            @Override
            public TalentUiParticle createAmbient(float x, float y) {
                // About 15 percent of calls yield a particle, placed on a ring 12 to 20 units out
                // and drifting toward smaller y at 6 to 12 units per second.
                if (Math.random() > 0.15) return null;
                double ang = Math.random() * Math.PI * 2.0;
                float dist = 12f + (float)Math.random() * 8f;
                return new TalentUiParticle(
                        x + (float)Math.cos(ang) * dist,
                        y + (float)Math.sin(ang) * dist,
                        0f,
                        -6f - (float)Math.random() * 6f,
                        1.4f, 1.2f,
                        -2f,
                        0x90E8E0FF, 0x00E8E0FF,
                        -0.1f);
            }
        });

        // Crit burst: the most numerous and fastest preset, with 30 particles at 40 to 110 units
        // per second, strong +46 gravity and short 0.35 to 0.75 s lives. Size 2.4 to 4.6 drops by
        // 2.6 per second, and even the smallest lasts about 0.9 s, beyond its life.
        register("crit", new ParticleFactory() {
            @Override
            public List<TalentUiParticle> createBurst(float x, float y) {
                List<TalentUiParticle> list = new ArrayList<>();
                for (int i = 0; i < 30; i++) {
                    double dir = Math.random() * Math.PI * 2.0;
                    double speed = 40 + Math.random() * 70.0;
                    list.add(new TalentUiParticle(x, y,
                            (float)(Math.cos(dir) * speed),
                            (float)(Math.sin(dir) * speed),
                            0.35f + (float)Math.random() * 0.4f,
                            2.4f + (float)Math.random() * 2.2f,
                            46f,
                            0xFFFFA726, 0x00FF6D00,
                            -2.6f));
                }
                return list;
            }

            @Override
            public TalentUiParticle createAmbient(float x, float y) {
                // About 30 percent of calls yield a particle, spawned 8 to 24 units out on a ring.
                // Its vy of -12 is brought to zero by +20 gravity after 0.6 s, just as its 0.6 s
                // life runs out.
                if (Math.random() > 0.30) return null;
                double ang = Math.random() * Math.PI * 2.0;
                float dist = 8f + (float)Math.random() * 16f;
                return new TalentUiParticle(
                        x + (float)Math.cos(ang) * dist,
                        y + (float)Math.sin(ang) * dist,
                        (float)(Math.random() * 10 - 5),
                        -12f,
                        0.60f, 1.8f,
                        20f,
                        0xAAFFA726, 0x00FF6D00,
                        -1.2f);
            }
        });
    }

    private TalentParticlePresets() {}

    /**
     * Null or empty ids and null factories are ignored without error. An existing id is replaced,
     * so a later register can override a built-in preset.
     */
    public static void register(String id, ParticleFactory factory) {
        if (id == null || id.isEmpty() || factory == null) return;
        FACTORIES.put(id, factory);
    }

    /**
     * An unknown id gives a new, mutable empty list rather than null.
     */
    public static List<TalentUiParticle> burst(String id, float x, float y) {
        ParticleFactory f = FACTORIES.get(id);
        return f != null ? f.createBurst(x, y) : new ArrayList<>();
    }

    /**
     * Null means either an unknown id or a factory that declined this call, as the random roll in
     * each built-in createAmbient does, so callers must null-check every result.
     */
    public static TalentUiParticle ambient(String id, float x, float y) {
        ParticleFactory f = FACTORIES.get(id);
        return f != null ? f.createAmbient(x, y) : null;
    }

    public static boolean isRegistered(String id) {
        return id != null && FACTORIES.containsKey(id);
    }
}
