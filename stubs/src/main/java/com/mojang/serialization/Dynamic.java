// Stand-in for Mojang's DataFixerUpper Dynamic (small working replacement): only the members this project calls.
package com.mojang.serialization;

/** A value together with the format object that reads it. */
public class Dynamic<T> {
    private final Object ops;
    private final T value;

    public Dynamic(Object ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public T getValue() { return value; }
}
