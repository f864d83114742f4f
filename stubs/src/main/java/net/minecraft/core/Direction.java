// Stand-in for Minecraft's Direction (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX, stepY, stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int m_122429_() { return stepX; }
    public int m_122430_() { return stepY; }
    public int m_122431_() { return stepZ; }
    private static final Direction[] CLOCKWISE = {NORTH, EAST, SOUTH, WEST};

    /** Next horizontal direction turning clockwise seen from above (north, east, south, west). */
    public Direction m_122427_() { return turn(1); }
    public Direction m_122428_() { return turn(3); }

    private Direction turn(int quarters) {
        int i = Arrays.asList(CLOCKWISE).indexOf(this);
        if (i < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        return CLOCKWISE[(i + quarters) % 4];
    }

    /** Yaw in degrees: south 0, west 90, north 180, east 270; vertical directions 0. */
    public float m_122435_() {
        // Unlike Minecraft, which gives 270 for up and down, this stub gives 0 for them.
        return switch (this) { case SOUTH -> 0f; case WEST -> 90f; case NORTH -> 180f; case EAST -> 270f; default -> 0f; };
    }

    /** The direction whose step points most along the vector. */
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        // A zero vector makes every dot 0, so this stub returns DOWN where Minecraft returns
        // NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum Axis { X, Y, Z }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
