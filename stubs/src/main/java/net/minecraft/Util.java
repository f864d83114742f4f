// Stand-in for Minecraft's Util (host engine, not rebuilt): only the members this project calls.
package net.minecraft;

import java.util.function.Consumer;

public class Util {
    /** Milliseconds from a monotonic clock. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    /** Runs the initializer on the object and hands the object back. */
    public static <T> T m_137469_(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }
}
