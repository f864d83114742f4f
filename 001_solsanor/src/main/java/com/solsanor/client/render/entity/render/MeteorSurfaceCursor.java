/*
 * Walks a rectangle of columns from a MeteorGeometry one face at a time; callers pull faces by
 * calling next until it returns null. For each column whose height h is zero or more, it yields a
 * top face at y = h, a bottom face at y = -h, then the north, south, west and east side faces that
 * the neighbouring column leaves open. Position, stage and side counters persist between calls, so
 * each call resumes where the last one stopped. Columns with negative height yield nothing.
 */
package com.solsanor.client.render.entity.render;

import com.solsanor.level.register.entity.MeteorGeometry;

import net.minecraft.core.Direction;

public final class MeteorSurfaceCursor {
    private static final Direction[] SIDES = {
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST
    };

    private final MeteorGeometry geometry;
    private final int minX;
    private final int maxX;
    private final int maxZ;
    private int x;
    private int z;
    /**
     * A value of -2 means the current column's height has not been read yet; other negative values
     * mark an empty column.
     */
    private int h = -2;
    /**
     * Stage 0 is the top face, 1 the bottom, and 2..5 index SIDES.
     */
    private int stage;
    /**
     * This is the next face index on the current side; the neighbour height is fetched only when
     * it is 0.
     */
    private int sideFace;
    private int neighbourHeight;

    public MeteorSurfaceCursor(MeteorGeometry geometry, int minX, int minZ,
                               int maxX, int maxZ) {
        this.geometry = geometry;
        this.minX = minX;
        this.x = minX;
        this.z = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
    }

    public Face next() {
        while (z <= maxZ) {
            if (h == -2) h = geometry.heightAt(x, z);
            if (h >= 0) {
                if (stage == 0) {
                    stage++;
                    return new Face(x, h, z, Direction.UP);
                }
                if (stage == 1) {
                    stage++;
                    return new Face(x, -h, z, Direction.DOWN);
                }
                // Stages 2..5 emit the side faces not covered by the neighbouring column
                while (stage < 6) {
                    Direction side = SIDES[stage - 2];
                    if (this.sideFace == 0) {
                        neighbourHeight = geometry.heightAt(
                                x + side.m_122429_(), z + side.m_122431_());
                    }
                    int wall = h - neighbourHeight;
                    // An empty neighbour exposes the full span -h..h, so h = 2 gives 5 faces.
                    // Otherwise twice the wall height is exposed, with none when the neighbour is
                    // as tall or taller.
                    int vertical = neighbourHeight < 0 ? h * 2 + 1 : Math.max(0, wall * 2);
                    if (this.sideFace < vertical) {
                        // For example, h = 5 and neighbourHeight = 2 give wall = 3, and the faces
                        // fall at y = -5, -4, -3 and 3, 4, 5.
                        int y = neighbourHeight < 0 || this.sideFace < wall
                                ? -h + this.sideFace : neighbourHeight + 1 + this.sideFace - wall;
                        this.sideFace++;
                        return new Face(x, y, z, side);
                    }
                    stage++;
                    this.sideFace = 0;
                }
            }
            // The cursor advances x first, then wraps to the next z row. Once z passes maxZ, every
            // later call returns null.
            if (++x > maxX) {
                x = minX;
                z++;
            }
            // Resets the per-column counters so the next column starts by reading its height at
            // stage 0.
            h = -2;
            sideFace = 0;
            stage = 0;
        }
        return null;
    }

    public record Face(int x, int y, int z, Direction direction) { }
}
