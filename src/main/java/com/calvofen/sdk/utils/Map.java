package com.calvofen.sdk.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * List helpers that tolerate a null list.
 */
public final class Map {
    private Map() {
    }

    /**
     * Returns a new list that the caller may change.
     */
    public static <T, R> List<R> map(List<T> list, Function<T, R> function) {
        // Always a new list, empty for a null input, never the input itself.
        List<R> result = new ArrayList<>();
        if (null != list) {
            for (T item : list) {
                result.add(function.apply(item));
            }
        }
        return result;
    }

    /**
     * Same null rule as map: a null list gives an empty new list.
     */
    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (null != list) {
            for (T item : list) {
                if (predicate.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * The first match, or null.
     */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        // Null for no match and for a null list; a null item that matches also returns null.
        if (null != list) {
            for (T item : list) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Applies the callback to each item; a throw for one item does not stop the others.
     */
    public static <T> void safeApply(List<T> list, Callback<T> callback) {
        if (null == list) {
            return;
        }
        for (T item : list) {
            try {
                callback.apply(item);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
