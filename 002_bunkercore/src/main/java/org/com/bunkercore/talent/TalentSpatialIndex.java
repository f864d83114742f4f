/*
 * Answers rectangle-overlap queries over a fixed set of boxes with a capped result count. The
 * constructor copies the boxes and builds the root Branch, which bounds its slice and, above 16
 * entries, reorders and splits it; query descends only into branches whose bounds meet the query
 * rectangle.
 */
package org.com.bunkercore.talent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Static bounding-box tree over fixed rectangles, split at the median along the wider axis. */
public final class TalentSpatialIndex<T> {
    /**
     * right and bottom are far-edge coordinates, not sizes; every test treats edges as inclusive,
     * so a box that only touches the query edge matches.
     */
    public record Box<T>(float x, float y, float right, float bottom, T value) {}

    private final List<Box<T>> entries;
    private final Branch root;

    private final class Branch {
        /**
         * Infinite starting bounds make an empty branch, as from an empty source list, fail
         * visit's bounds test for any finite query.
         */
        float x = Float.POSITIVE_INFINITY, y = Float.POSITIVE_INFINITY;
        float r = Float.NEGATIVE_INFINITY, b = Float.NEGATIVE_INFINITY;
        int from, to;
        Branch left, right;

        Branch(int from, int to) {
            this.from = from;
            this.to = to;
            for (int i = from; i < to; i++) {
                Box<T> e = entries.get(i);
                x = Math.min(x, e.x);
                y = Math.min(y, e.y);
                r = Math.max(r, e.right);
                b = Math.max(b, e.bottom);
            }
            if (to - from > 16) {
                boolean horizontal = r - x >= b - y;
                // Sorting the subList reorders entries in place; x + right is twice the centre, so
                // slices are ordered by box centre.
                entries.subList(from, to).sort(Comparator.comparingDouble(e ->
                        horizontal ? e.x + e.right : e.y + e.bottom));
                // For from 0 and to 17, mid is 8, giving leaves of 8 and 9 entries.
                int mid = (from + to) >>> 1;
                left = new Branch(from, mid);
                right = new Branch(mid, to);
            }
        }
    }

    public TalentSpatialIndex(List<Box<T>> source) {
        this.entries = new ArrayList<>(source);
        this.root = new Branch(0, entries.size());
    }

    public List<T> query(float minX, float minY, float maxX, float maxY, int limit) {
        // A limit of 0 returns an empty list at once; a negative limit makes the ArrayList
        // constructor throw.
        ArrayList<T> out = new ArrayList<>(Math.min(limit, 256));
        visit(root, minX, minY, maxX, maxY, limit, out);
        return out;
    }

    private void visit(Branch n, float minX, float minY, float maxX, float maxY,
                       int limit, List<T> out) {
        if (out.size() >= limit || n.r < minX || n.b < minY || n.x > maxX || n.y > maxY) return;
        if (n.left != null) {
            visit(n.left, minX, minY, maxX, maxY, limit, out);
            visit(n.right, minX, minY, maxX, maxY, limit, out);
            return;
        }
        for (int i = n.from; i < n.to && out.size() < limit; i++) {
            Box<T> e = entries.get(i);
            if (e.right >= minX && e.bottom >= minY && e.x <= maxX && e.y <= maxY) out.add(e.value);
        }
    }
}
