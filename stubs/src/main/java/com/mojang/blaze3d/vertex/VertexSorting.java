// Stand-in for Minecraft's VertexSorting (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

@FunctionalInterface
public interface VertexSorting {
    VertexSorting f_276450_ = byDistance(0.0F, 0.0F, 0.0F);
    VertexSorting f_276633_ = byDistance(v -> -v.z());

    static VertexSorting byDistance(float x, float y, float z) {
        Vector3f origin = new Vector3f(x, y, z);
        return byDistance(v -> -origin.distanceSquared(v));
    }

    /**
     * Sorts indices by ascending key, unlike Minecraft's byDistance, which sorts them by
     * descending key.
     */
    static VertexSorting byDistance(java.util.function.ToDoubleFunction<Vector3f> key) {
        return centroids -> {
            Integer[] order = new Integer[centroids.length];
            for (int i = 0; i < order.length; i++) order[i] = i;
            java.util.Arrays.sort(order, java.util.Comparator.comparingDouble(i -> key.applyAsDouble(centroids[i])));
            int[] result = new int[order.length];
            for (int i = 0; i < order.length; i++) result[i] = order[i];
            return result;
        };
    }

    int[] sort(Vector3f[] centroids);
}
