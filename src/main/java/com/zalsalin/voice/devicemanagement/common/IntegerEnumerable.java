package com.zalsalin.voice.devicemanagement.common;

/**
 * An enum whose constants carry a numeric id.
 */
public interface IntegerEnumerable {
    int getId();

    /**
     * Returns the constant with the given id, or defaultValue when none has it.
     */
    static <T extends Enum<T> & IntegerEnumerable> T findById(int id, Class<T> enumClass, T defaultValue) {
        // Linear scan in declaration order; if two constants share an id, the first declared wins.
        for (T constant : enumClass.getEnumConstants()) {
            if (constant.getId() == id) {
                return constant;
            }
        }
        return defaultValue;
    }
}
