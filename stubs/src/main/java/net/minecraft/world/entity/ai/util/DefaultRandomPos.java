// Stand-in for Minecraft's DefaultRandomPos (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() { }

    /** A random spot within the ranges around the mob, on the side away from the given position; null if none is found. */
    public static Vec3 m_148407_(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 awayFrom) {
        Vec3 away = mob.m_20182_().m_82546_(awayFrom);
        RandomSource random = mob.m_217043_();
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = random.m_188503_(2 * horizontalRange + 1) - horizontalRange;
            int dy = random.m_188503_(2 * verticalRange + 1) - verticalRange;
            int dz = random.m_188503_(2 * horizontalRange + 1) - horizontalRange;
            if (dx * away.f_82479_ + dz * away.f_82481_ < 0.0) continue;
            BlockPos pos = BlockPos.m_274561_(mob.m_20185_() + dx, mob.m_20186_() + dy, mob.m_20189_() + dz);
            // Takes the first spot that passes; Minecraft scores every try by walk target value
            // and rejects restricted spots.
            if (mob.m_21573_().m_6342_(pos)) return Vec3.m_82539_(pos);
        }
        return null;
    }
}
