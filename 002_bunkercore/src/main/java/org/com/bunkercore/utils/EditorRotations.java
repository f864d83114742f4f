/*
 * Rotates horizontal X/Z offsets by whole quarter turns. quarter maps a direction to a count from
 * 0 to 3, rotX and rotZ turn one point by that count, and rotBox rotates every corner of an
 * axis-aligned box and rebuilds its bounds. The int and double overloads use the same mapping.
 */
package org.com.bunkercore.utils;

import net.minecraft.core.Direction;

/** Quarter-turn rotation math for horizontal coordinates. */
public final class EditorRotations {
    private EditorRotations() {
    }

    /** Returns the quarter-turn count represented by {@code direction}. */
    public static int quarter(Direction direction) {
        // SOUTH is the unrotated facing. UP, DOWN and any other non-horizontal value also give 0,
        // so they leave coordinates unchanged.
        return switch (direction) {
            case EAST -> 1;
            case SOUTH -> 0;
            case WEST -> 3;
            case NORTH -> 2;
            default -> 0;
        };
    }

    /** Rotates one horizontal X coordinate. */
    public static int rotX(int quarter, int x, int z) {
        // Each quarter turn maps (x, z) to (z, -x). For (2, 5), quarter 1 gives 5, quarter 2 gives
        // -2 and quarter 3 gives -5. Any count outside 1..3, including 4 or a negative value,
        // leaves the point unchanged.
        return switch (quarter) {
            case 1 -> z;
            case 2 -> -x;
            case 3 -> -z;
            default -> x;
        };
    }

    /** Rotates one horizontal Z coordinate. */
    public static int rotZ(int quarter, int x, int z) {
        // This pairs with rotX: for quarters 1, 2 and 3, the point (2, 5) becomes (5, -2), (-2,
        // -5) and (-5, 2).
        return switch (quarter) {
            case 1 -> -x;
            case 2 -> -z;
            case 3 -> x;
            default -> z;
        };
    }

    /** Rotates a two-corner box and returns {minX,minZ,maxX,maxZ}. */
    public static int[] rotBox(int quarter, int x1, int z1, int x2, int z2) {
        // All four corners are rotated because a turn changes which corner holds the minimum. Box
        // (0,0)-(2,5) at quarter 1 gives corners (0,0), (0,-2), (5,0) and (5,-2), so the result is
        // {0,-2,5,0}. The order of the two corners in the arguments does not matter.
        int minX = Math.min(rotX(quarter, x1, z1), Math.min(rotX(quarter, x2, z1), Math.min(rotX(quarter, x1, z2), rotX(quarter, x2, z2))));
        int minZ = Math.min(rotZ(quarter, x1, z1), Math.min(rotZ(quarter, x2, z1), Math.min(rotZ(quarter, x1, z2), rotZ(quarter, x2, z2))));
        int maxX = Math.max(rotX(quarter, x1, z1), Math.max(rotX(quarter, x2, z1), Math.max(rotX(quarter, x1, z2), rotX(quarter, x2, z2))));
        int maxZ = Math.max(rotZ(quarter, x1, z1), Math.max(rotZ(quarter, x2, z1), Math.max(rotZ(quarter, x1, z2), rotZ(quarter, x2, z2))));
        return new int[]{minX,minZ,maxX,maxZ};
    }

    public static double rotX(int quarter, double x, double z) {
        return switch (quarter) {
            case 1 -> z; case 2 -> -x; case 3 -> -z; default -> x;
        };
    }

    public static double rotZ(int quarter, double x, double z) {
        return switch (quarter) {
            case 1 -> -x; case 2 -> -z; case 3 -> x; default -> z;
        };
    }

    public static double[] rotBox(int quarter, double x1, double z1, double x2, double z2) {
        double minX = Math.min(rotX(quarter, x1, z1), Math.min(rotX(quarter, x2, z1), Math.min(rotX(quarter, x1, z2), rotX(quarter, x2, z2))));
        double minZ = Math.min(rotZ(quarter, x1, z1), Math.min(rotZ(quarter, x2, z1), Math.min(rotZ(quarter, x1, z2), rotZ(quarter, x2, z2))));
        double maxX = Math.max(rotX(quarter, x1, z1), Math.max(rotX(quarter, x2, z1), Math.max(rotX(quarter, x1, z2), rotX(quarter, x2, z2))));
        double maxZ = Math.max(rotZ(quarter, x1, z1), Math.max(rotZ(quarter, x2, z1), Math.max(rotZ(quarter, x1, z2), rotZ(quarter, x2, z2))));
        return new double[]{minX, minZ, maxX, maxZ};
    }
}
