// Stand-in for Minecraft's WeightedEntry (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util.random;

public interface WeightedEntry {
    /**
     * Returns an int here, where the game returns a Weight object.
     */
    int weight();

    class Wrapper<T> implements WeightedEntry {
        private final T data;
        private final int weight;

        public Wrapper(T data, int weight) {
            this.data = data;
            this.weight = weight;
        }

        public T m_146310_() { return data; }
        @Override public int weight() { return weight; }
        @Override public String toString() { return "Wrapper{" + data + " x" + weight + "}"; }
    }
}
