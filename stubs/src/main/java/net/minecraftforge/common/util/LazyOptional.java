// Stand-in for Forge's LazyOptional (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** A value made on first use; once invalidated it reads as absent everywhere it was handed out. */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<? extends T> supplier;
    private T value;
    private boolean valid = true;

    private LazyOptional(Supplier<? extends T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    private synchronized T value() {
        if (!valid || supplier == null) return null;
        // A null from the supplier reads as absent here and is retried next call; Forge throws
        // instead.
        if (value == null) value = supplier.get();
        return value;
    }

    /**
     * Calls the supplier here; Forge checks validity alone.
     */
    public boolean isPresent() { return value() != null; }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = value();
        if (v != null) consumer.accept(v);
    }

    public T orElse(T other) {
        T v = value();
        return v != null ? v : other;
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exception) throws X {
        T v = value();
        if (v == null) throw exception.get();
        return v;
    }

    public Optional<T> resolve() { return Optional.ofNullable(value()); }

    public synchronized void invalidate() {
        if (this != EMPTY) valid = false;
    }
}
