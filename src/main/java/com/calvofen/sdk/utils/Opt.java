package com.calvofen.sdk.utils;

import java.util.function.Function;

/**
 * A value that may be absent. then() maps it, staying empty when there is no value or the mapping
 * gives null.
 */
public final class Opt<T> {
    /**
     * One shared empty instance, cast to any T because it holds no value.
     */
    private static final Opt<?> EMPTY = new Opt<>(null);

    private final T value;

    private Opt(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Opt<T> of(T value) {
        return null == value ? (Opt<T>) EMPTY : new Opt<>(value);
    }

    public <R> Opt<R> then(Function<? super T, ? extends R> function) {
        // A null from the function also gives EMPTY, so a chain never holds null.
        return null == value ? of(null) : of(function.apply(value));
    }

    public T or(T other) {
        return null == value ? other : value;
    }

    public T orNull() {
        return value;
    }
}
