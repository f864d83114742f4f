/*
 * Derives the ground damage of an impact from its radius and seed. The crater, melt pool, lip and
 * effect radii are fixed multiples of the radius, and the per-column helpers return bowl depth,
 * rim height and ejecta depth for offsets from the impact centre. scorchedState picks replacement
 * blocks and uses the seed and position hash only for its one random case.
 */
package com.solsanor.level.register.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Meteor impact shape: crater bowl, melt pool, raised rim and ejecta blanket, all derived
 * deterministically from radius and seed.
 */
public record MeteorImpactProfile(int radius, long seed) {

    /**
     * At radius 4: crater 11.2, melt 6.16, lip 15.12, effect 24 and body offset -4.
     */
    public double craterRadius() { return radius * 2.8; }
    public double meltRadius() { return craterRadius() * 0.55; }
    public double lipRadius() { return craterRadius() * 1.35; }
    public int effectRadius() { return radius * 6; }
    public int bodyOffsetY() { return -(int) (radius * 1.6 * 0.65); }

    /** Depth of the crater bowl at a horizontal offset; zero at and beyond the crater radius. */
    public double craterFloor(int x, int z) {
        double r2 = (double) x * x + (double) z * z;
        double rim = Math.min(1.0, r2 / (craterRadius() * craterRadius()));
        // The result is negative inside the crater: at the centre with radius 4 it is -6.4, rising
        // to 0 at the crater radius and staying 0 beyond.
        return (rim - 1.0) * radius * 1.6;
    }

    public int rimHeight(int x, int z) {
        double r = Math.sqrt(x * (double) x + (double) z * z);
        if (r < craterRadius() || r > lipRadius()) return 0;
        double angle = Math.atan2(z, x);
        double distribution = (r - craterRadius()) / (lipRadius() - craterRadius());
        // A half sine across the lip band peaks midway, and six lobes around the circle scale the
        // peak between 0.70 and 1.20 times the radius.
        return Math.max(0, (int) Math.floor(Math.sin(distribution * Math.PI) * radius * (0.95 + 0.25 * Math.sin(angle * 6.0))));
    }

    public int ejectaDepth(int x, int z) {
        double r = Math.sqrt(x * (double) x + (double) z * z);
        if (r <= lipRadius() || r > effectRadius()) return 0;
        double falloff = 1.0 - (r - lipRadius()) / (effectRadius() - lipRadius());
        double azimuth = Math.atan2(z, x);
        // Fourteen rays around the circle vary depth between 0.15 and 0.85 of the base, and every
        // column inside the band gets at least 1.
        double ray = 0.50 + 0.35 * Math.sin(azimuth * 14.0);
        return Math.max(1, (int) Math.ceil(falloff * radius * 0.9 * ray));
    }

    public boolean isMeltPool(int x, int z) {
        // Radii below 3 never form a melt pool.
        return radius >= 3 && (double) x * x + (double) z * z < meltRadius() * meltRadius();
    }

    /** Deterministic scorched replacement for a block, or null to leave it unchanged. */
    public BlockState scorchedState(BlockState original, int x, int y, int z) {
        long roll = MeteorGeometry.mix(seed ^ BlockPos.m_121882_(x, y, z));
        // Blocks in either tag, or any of the four listed blocks, become the same state that
        // MeteorGeometry.stateAt returns outside the body.
        if (original.m_204336_(BlockTags.f_13035_) || original.m_204336_(BlockTags.f_13106_)
                || original.m_60713_(Blocks.f_50125_) || original.m_60713_(Blocks.f_50127_)
                || original.m_60713_(Blocks.f_50126_) || original.m_60713_(Blocks.f_50354_)) {
            return Blocks.f_50016_.m_49966_();
        }
        if (original.m_204336_(BlockTags.f_13029_)) return Blocks.f_50058_.m_49966_();
        if (original.m_60713_(Blocks.f_50440_) || original.m_60713_(Blocks.f_50493_)
                || original.m_60713_(Blocks.f_50546_)) {
            // About one in four of these, those whose roll has both low bits zero, become
            // f_50450_; the rest become f_50546_.
            return (roll & 3L) == 0L ? Blocks.f_50450_.m_49966_() : Blocks.f_50546_.m_49966_();
        }
        if (original.m_60713_(Blocks.f_49994_)) return Blocks.f_50730_.m_49966_();
        return null;
    }
}
