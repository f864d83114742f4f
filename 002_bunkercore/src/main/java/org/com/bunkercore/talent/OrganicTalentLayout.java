/*
 * Grows a random graph of up to 500000 nodes: node 0 sits at the origin. A random frontier node
 * then tries to place a child 110 to 132 units away, at least MIN_DISTANCE from every other node,
 * and nearby nodes are then joined by extra edges. A hash of 67-unit cells keeps the spacing test
 * local. Since a cell's diagonal (about 94.8) is under MIN_DISTANCE, each cell holds at most one
 * node. Equal count, seed and src give equal layouts, as every random choice comes from one seeded
 * Random.
 */
package org.com.bunkercore.talent;

import java.util.Arrays;
import java.util.Random;

public final class OrganicTalentLayout {
    public static final float MIN_DISTANCE = 96f;
    private static final float MAX_EDGE = 132f;
    private static final float CELL = 67f;

    public final float[] x, y;
    /**
     * Node i's edges sit in neighbors[i * 5 .. i * 5 + degree[i]); growth and extra links stop at
     * degree 4, so a fifth slot is needed only when the fallback step links a degree-4 rightmost
     * node.
     */
    public final int[] degree, neighbors;
    private final Cells cells;
    private final Random random;

    private OrganicTalentLayout(int count, long seed) {
        x = new float[count];
        y = new float[count];
        degree = new int[count];
        neighbors = new int[count * 5];
        cells = new Cells(count);
        random = new Random(seed);
    }

    public static OrganicTalentLayout generate(int count, long seed, int src) {
        if (count < 1 || count > 500_000) throw new IllegalArgumentException("Node count must be 1..500000");
        var layout = new OrganicTalentLayout(count, seed);
        // frontier[0..tips) holds nodes that may still get children; node 0 starts there because
        // the array is zero-filled.
        int[] frontier = new int[count];
        int tips = 1, generated = 1, rightmost = 0;
        layout.cells.put(0, 0, 0);
        while (generated < count) {
            // No node can grow any further: extend the layout to the right of the rightmost node
            if (tips == 0) {
                // rightmost has the largest x so far, so a node MAX_EDGE further right is at least
                // 132 from all others and skips the clear check.
                layout.add(generated, rightmost, layout.x[rightmost] + MAX_EDGE, layout.y[rightmost]);
                rightmost = generated;
                frontier[tips++] = generated++;
                continue;
            }
            int slot = layout.random.nextInt(tips), parent = frontier[slot];
            boolean grown = false;
            if (layout.degree[parent] < 4) for (int t = 0; t < 24; t++) {
                double a = layout.random.nextDouble() * Math.PI * 2;
                // Distance falls in [110, 132), so no edge exceeds MAX_EDGE.
                float d = MIN_DISTANCE + 14f + layout.random.nextFloat() * 22f;
                float px = layout.x[parent] + (float) Math.cos(a) * d;
                float py = layout.y[parent] + (float) Math.sin(a) * d;
                if (!layout.clear(px, py)) continue;
                layout.add(generated, parent, px, py);
                if (px > layout.x[rightmost]) rightmost = generated;
                frontier[tips++] = generated++;
                grown = true;
                break;
            }
            // Drop the parent from the frontier once it cannot place a child
            if (!grown) frontier[slot] = frontier[--tips];
        }
        // Add extra links between close nodes; a higher src value makes them rarer
        float chance = 0.85f * (1f - Math.max(0, Math.min(60, src)) / 100f), maxSq = MAX_EDGE * MAX_EDGE;
        // src 0 gives chance 0.85, src 30 gives 0.85 * 0.7 = 0.595, and any src of 60 or more
        // gives 0.34.
        for (int node = 0; node < count; node++) {
            int cx = cell(layout.x[node]), cy = cell(layout.y[node]);
            for (int gx = -2; gx <= 2 && layout.degree[node] < 4; gx++)
                for (int gy = -2; gy <= 2 && layout.degree[node] < 4; gy++) {
                    int other = layout.cells.get(cx + gx, cy + gy);
                    // other <= node skips empty cells (-1), the node itself and pairs already
                    // tried from the lower index.
                    if (other <= node || layout.degree[other] >= 4 || layout.linked(node, other)) continue;
                    float dx = layout.x[node] - layout.x[other], dy = layout.y[node] - layout.y[other];
                    if (dx * dx + dy * dy <= maxSq && layout.random.nextFloat() < chance) layout.link(node, other);
                }
        }
        return layout;
    }

    private void add(int node, int parent, float px, float py) {
        x[node] = px;
        y[node] = py;
        cells.put(cell(px), cell(py), node);
        link(parent, node);
    }

    private void link(int a, int b) {
        neighbors[a * 5 + degree[a]++] = b;
        neighbors[b * 5 + degree[b]++] = a;
    }

    private boolean linked(int a, int b) {
        for (int i = 0; i < degree[a]; i++) if (neighbors[a * 5 + i] == b) return true;
        return false;
    }

    private boolean clear(float px, float py) {
        // Searching two cells each way reaches at least 134 units, more than MIN_DISTANCE.
        int cx = cell(px), cy = cell(py), limit = (int) (MIN_DISTANCE * MIN_DISTANCE);
        for (int gx = -2; gx <= 2; gx++) for (int gy = -2; gy <= 2; gy++) {
            int other = cells.get(cx + gx, cy + gy);
            if (other < 0) continue;
            float dx = px - x[other], dy = py - y[other];
            if (dx * dx + dy * dy < limit) return false;
        }
        return true;
    }

    private static int cell(float v) {
        // floor puts -10 in cell -1, not 0 as truncation would.
        return (int) Math.floor(v / CELL);
    }

    // Open-addressing hash map from grid cell coordinates to a node index
    private static final class Cells {
        private final long[] keys;
        private final int[] values;
        private final int mask;

        Cells(int count) {
            // Smallest power of two that is at least 4 and at least 2 * count, e.g. count 3 gives
            // 8, so the table stays at most half full and every probe reaches an empty slot.
            int p = 4;
            while (p < count * 2) p <<= 1;
            keys = new long[p];
            values = new int[p];
            // -1 marks an empty slot; nothing is ever removed, so probe chains never break.
            Arrays.fill(values, -1);
            mask = p - 1;
        }

        private long key(int x, int y) {
            // Masking y stops a negative y from sign-extending over x in the high half.
            return ((long) x << 32) ^ (y & 0xFFFFFFFFL);
        }

        private int slot(long k) {
            // Folding high bits down lets keys differing only in x reach different slots.
            k ^= k >>> 33;
            k *= -49064778989728563L;
            return (int) (k ^ (k >>> 33)) & mask;
        }

        int get(int x, int y) {
            long k = key(x, y);
            int i = slot(k);
            while (values[i] >= 0) {
                if (keys[i] == k) return values[i];
                i = (i + 1) & mask;
            }
            return -1;
        }

        void put(int x, int y, int value) {
            long k = key(x, y);
            int i = slot(k);
            while (values[i] >= 0 && keys[i] != k) i = (i + 1) & mask;
            keys[i] = k;
            values[i] = value;
        }
    }
}
