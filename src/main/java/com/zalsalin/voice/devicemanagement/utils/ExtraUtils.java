package com.zalsalin.voice.devicemanagement.utils;

import android.content.Intent;

import com.zalsalin.voice.devicemanagement.common.IntegerEnumerable;
import com.zalsalin.voice.devicemanagement.common.ParseException;

/**
 * Utils class to help retrieving extras from Intents
 */
public final class ExtraUtils {

    // private C'tor
    private ExtraUtils() {
    }

    /**
     * Get integer enum from Intent.extra
     *
     * @return The extra is returned or throws ParseException
     *
     * @throws ParseException on any error
     */
    public static <T extends Enum<T> & IntegerEnumerable> T getIntEnumExtras(
            Intent intent,
            String extraName,
            Class<T> enumClass)
            throws ParseException {
        // hasExtra is checked first so -999 is only a placeholder for getIntExtra and never
        // reaches the lookup for an absent key.
        if (intent.hasExtra(extraName)) {
            @SuppressWarnings("ConstantConditions")
            T value = IntegerEnumerable.findById(intent.getIntExtra(extraName, -999), //NON-NLS
                               enumClass, null);
            // An id no constant matches leaves value null and falls through to the exception, the
            // same as a missing key.
            if (value != null) {
                return value;
            }
        }

        // The exception carries an empty message, so the caller cannot tell a missing key from an
        // unknown id.
        throw new ParseException("");
    }

    /**
     * Get integer enum from Intent.extra, if key doesn't exists.
     * Return default value
     *
     * @return The extra is returned or defaultValue
     */
    public static <T extends Enum<T> & IntegerEnumerable> T getIntEnumExtras(
            Intent intent,
            String extraName,
            Class<T> enumClass,
            T defaultValue) {
        // Same lookup as the throwing variant, but a missing key or an unmatched id yields
        // defaultValue, which may itself be null.
        if (intent.hasExtra(extraName)) {
            T value = IntegerEnumerable.findById(intent.getIntExtra(extraName, -999), //NON-NLS
                               enumClass, null);
            if (value != null) {
                return value;
            }
        }

        return defaultValue;
    }

    /**
     * Get Parcelable from Intent.extra
     *
     * @return The extra is returned or throws ParseException
     *
     * @throws ParseException on any error
     */
    public static <T> T getParcelableExtras(Intent intent, String extraName)
            throws ParseException {
        // Only the key's presence is checked; a key stored with a null value returns null here
        // instead of throwing.
        if (intent.hasExtra(extraName)) {
            return intent.getParcelableExtra(extraName);
        }

        throw new ParseException("");
    }
}
