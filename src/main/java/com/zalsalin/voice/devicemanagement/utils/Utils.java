package com.zalsalin.voice.devicemanagement.utils;

import android.media.AudioDeviceInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Null-tolerant collection helpers: a null source acts as empty, while a null predicate or action
 * throws NullPointerException.
 */
public final class Utils {

    // private C'tor
    private Utils() {
        // this should never be called
    }

    /**
     * Copy items from <i>src</i>iterable <i>into</i>a collection, according to given filter.
     * Note that the function will do nothing, and return false, for any of the following:
     * 1. given iterable is null
     * 2. given collection is null
     *
     * @param src  Iterable to copy items from
     * @param dest Collection to copy items into
     * @param test Filter to apply
     * @return true if at least one item was found
     *
     * @throws NullPointerException if filter is null
     */
    public static <T> boolean copyIf(
            Iterable<T> src, Collection<T> dest, Predicate<T> test) {
        Objects.requireNonNull(test);

        if ((src == null) || (dest == null)) {
            return false;
        }

        boolean result = false;

        // Every match is added, so dest can receive duplicates of items it already holds; result
        // reports whether any match occurred, not whether dest changed.
        for (T item : src) {
            if (test.test(item)) {
                result = true;
                dest.add(item);
            }
        }

        return result;
    }

    /**
     * Check whether a filtered item exists inside an iterable
     *
     * @param src  Iterable to iterate over
     * @param test Filter to apply
     * @return True if an item exists
     *
     * @throws NullPointerException if filter is null
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static <T> boolean contain(Iterable<T> src, Predicate<T> test) {
        Objects.requireNonNull(test);

        if (src == null) {
            return false;
        }

        for (T item : src) {
            if (test.test(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Count the number of items in a collection that comply with the given filter.
     *
     * @param src  Iterable to iterate over
     * @param test Filter to apply
     * @return count of items matching test
     */
    public static <T> int count(Iterable<T> src, Predicate<T> test) {
        Objects.requireNonNull(test);

        if (src == null) {
            return 0;
        }

        int count = 0;
        for (T item : src) {
            // Each matching item adds one, so the result counts matches including duplicates; for
            // example three matches out of five items gives 3.
            count += test.test(item) ? 1 : 0;
        }

        return count;
    }

    /**
     * Run the given action (event handler) on each item inside the iterable
     *
     * @param src   Iterable to iterate over
     * @param event Action to apply to each item
     *
     * @throws NullPointerException if event is null
     */
    public static <T> void forEach(Iterable<T> src, Action<T> event) {
        Objects.requireNonNull(event);

        if (src == null) {
            // nothing to iterate over
            return;
        }

        for (T item : src) {
            event.call(item);
        }
    }

    /**
     * Run the given action (event handler) on each item inside the array
     *
     * @param src   Array to iterate over
     * @param event Action to apply to each item
     *
     * @throws NullPointerException if event is null
     */
    public static <T> void forEach(T[] src, Action<T> event) {
        Objects.requireNonNull(event);

        if (src == null) {
            // nothing to iterate over
            return;
        }

        for (T item : src) {
            event.call(item);
        }
    }

    /**
     * Run the given action on each item complying with the filter.
     *
     * @param src    Iterable to iterate over
     * @param filter Predicate to indicate which items to include
     * @param event  Action to apply to each item
     * @return True if an item was found
     *
     * @throws NullPointerException if filter or event is null
     */
    public static <T> boolean forEachIf(
            Iterable<T> src, Predicate<T> filter, Action<T> event) {
        Objects.requireNonNull(filter);
        Objects.requireNonNull(event);

        // if there's nothing to iterate over, return false
        if (src == null) {
            return false;
        }

        boolean result = false;
        for (T item : src) {
            if (filter.test(item)) {
                event.call(item);
                result = true;
            }
        }

        return result;
    }

    /**
     * Look for the first occurrence of an object based on the filter
     *
     * @param src    Iterable to iterate over
     * @param filter Predicate to indicate the item to search for
     * @return the first item which matches the filter.
     * Note that if src is null, function will return null.
     *
     * @throws NullPointerException if filter is null
     */
    public static <T> T findFirst(Iterable<T> src, Predicate<T> filter) {
        Objects.requireNonNull(filter);

        // if there's nothing to iterate over, return null
        if (src == null) {
            return null;
        }

        for (T object : src) {
            if (filter.test(object)) {
                return object;
            }
        }

        return null;
    }

    /**
     * Look for the first occurrence of an object based on the filter
     *
     * @param array  Array to iterate over
     * @param filter Predicate to indicate the item to search for
     * @return the first item which matches the filter.
     * Note that if array is null, function will return null.
     *
     * @throws NullPointerException if filter is null
     */
    public static <T> T findFirst(T[] array, Predicate<T> filter) {
        Objects.requireNonNull(filter);

        // if there's nothing to iterate over, return null
        if (array == null) {
            return null;
        }

        for (T object : array) {
            if (filter.test(object)) {
                return object;
            }
        }

        return null;
    }

    /**
     * Look for the last occurrence of an object based on the filter
     *
     * @param src    Iterable to iterate over
     * @param filter Predicate to indicate the item to search for
     * @return the last item which matches the filter.
     * Note that if src is null, function will return null.
     *
     * @throws NullPointerException if filter is null
     */
    public static <T> T findLast(Iterable<T> src, Predicate<T> filter) {
        Objects.requireNonNull(filter);

        // if there's nothing to iterate over, return null
        if (src == null) {
            return null;
        }

        T last = null;

        // The whole iterable is walked, keeping the last match, because an Iterable offers no
        // reverse traversal.
        for (T object : src) {
            if (filter.test(object)) {
                last = object;
            }
        }

        return last;
    }

    /**
     * Find items complying with the filter
     *
     * @param src    Iterable to look for items in
     * @param filter Filter to find suitable items
     * @return List of found items. If none were found return an empty list. Wont return null.
     *
     * @throws NullPointerException if filter is null
     */
    public static <T> List<T> find(Iterable<T> src, Predicate<T> filter) {
        Objects.requireNonNull(filter);
        if (src == null) {
            // nothing to iterate over
            return emptyList();
        }

        // A new mutable ArrayList is returned on each call, so callers may add to or change the
        // result.
        List<T> items = emptyList();

        for (T item : src) {
            if (filter.test(item)) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Run the given event on the first occurrence of an object based on the filter
     *
     * @param src    Iterable to iterate over
     * @param filter Predicate to indicate the item to search for
     * @param event  Action to apply on the first item fitting the filter
     * @return True if an item was found. Note that if src is null - function returns false.
     *
     * @throws NullPointerException if filter or event is null
     */
    public static <T> boolean doForFirst(
            Iterable<T> src, Predicate<T> filter, Action<T> event) {
        Objects.requireNonNull(filter);
        Objects.requireNonNull(event);

        // if there's nothing to iterate over, return false
        if (src == null) {
            return false;
        }

        // A match that is itself null cannot be told apart from no match, so the action is skipped
        // and false is returned.
        T first = findFirst(src, filter);
        if (first == null) {
            return false;
        }

        event.call(first);

        return true;
    }

    /**
     * Remove all items matching the given filter from an iterable
     *
     * @param src  Iterable to iterate over
     * @param test Filter to apply
     *
     * @throws NullPointerException if filter is null
     */
    public static <T> void removeIf(Iterable<T> src, Predicate<T> test) {
        Objects.requireNonNull(test);

        if (src == null) {
            return;
        }

        // Removal goes through the iterator so the collection is not changed under a for-each
        // loop; the source's iterator must support remove.
        Iterator<T> iterator = src.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (test.test(item)) {
                iterator.remove();
            }
        }
    }

    /**
     * Replace the items matching the filter inside the list
     *
     * @param src     List to iterate over
     * @param newItem New instance to replace
     * @param test    Filter to apply
     * @return true if an item was replaced
     *
     * @throws NullPointerException if filter is null
     */
    public static <T> boolean replace(List<T> src, T newItem, Predicate<T> test) {
        Objects.requireNonNull(test);

        if ((src == null) || src.isEmpty()) {
            return false;
        }

        boolean replaced = false;
        // The size is read once, which is safe here because set replaces entries in place without
        // changing the length.
        for (int ii = 0, size = src.size(); ii < size; ii++) {
            final T item = src.get(ii);
            if (test.test(item)) {
                // Every matching position is replaced, not only the first, so newItem can end up
                // in several slots.
                src.set(ii, newItem);
                replaced = true;
            }
        }

        return replaced;
    }

    /**
     * Create empty list
     */
    public static <T> List<T> emptyList() {
        return new ArrayList<>();
    }

    /**
     * Do shallow copy of src list
     */
    public static <T> List<T> shallowCopy(List<T> src) {
        if (src == null) {
            return null;
        }

        return new ArrayList<>(src);
    }

    /**
     * Do deep copy of src list using Copyable interface
     */
    public static <T extends Copyable<T>> List<T> deepCopy(List<T> src) {
        if (src == null) {
            return null;
        }

        // The initial capacity equals the source size, avoiding growth; each element's copy is
        // called, so a null element would throw.
        List<T> out = new ArrayList<>(src.size());

        for (T item : src) {
            out.add(item.copy());
        }

        return out;
    }

    /**
     * Do shallow copy of src collection and returns a new List
     *
     * @param src The source collection for the List
     *
     * @return shallow copy of a collection in an ArrayList
     */
    public static <T> List<T> shallowCopyToList(Collection<T> src) {
        return (src == null) ? null : new ArrayList<>(src);
    }

    /**
     * Looks for last item in a list and execute an action on it
     *
     * @param src   Iterable collection, to find items in
     * @param event Event to execute on the last item in the list
     *
     * @throws NullPointerException if event is null
     */
    public static <T> void forLast(List<T> src, Action<T> event) {
        Objects.requireNonNull(event);
        if ((src == null) || src.isEmpty()) {
            // nothing to call event on
            return;
        }

        event.call(src.get(src.size() - 1));
    }

    public static String printAudioDeviceInfo(AudioDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return "null";
        }

        String address = "";
        // The device address is only read on API level P and above; below that it prints as an
        // empty value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            address = deviceInfo.getAddress();
        }

        return "OSAudioDeviceInfo{" +
                "Name='" + deviceInfo.getProductName() + '\'' + //NON-NLS
                ", Address=" + address + //NON-NLS
                ", IsSink=" + deviceInfo.isSink() + //NON-NLS
                ", IsSource=" + deviceInfo.isSource() + //NON-NLS
                ", Type=" + typeToString(deviceInfo.getType()) + //NON-NLS
                ", Id=" + deviceInfo.getId() + //NON-NLS
                ", ChannelCounts=" + Arrays.toString(deviceInfo.getChannelCounts()) + //NON-NLS
                ", ChannelIndexMasks=" + Arrays.toString(deviceInfo.getChannelIndexMasks()) + //NON-NLS
                ", ChannelMasks=" + Arrays.toString(deviceInfo.getChannelMasks()) + //NON-NLS
                ", SampleRates=" + Arrays.toString(deviceInfo.getSampleRates()) + //NON-NLS
                "}";
    }

    public static String printAudioDeviceInfoList(
            String linePrefix, AudioDeviceInfo[] deviceInfoList) {
        StringBuilder res = new StringBuilder();

        // Unlike most helpers here, a null array is not tolerated and throws when the loop starts.
        for (AudioDeviceInfo device : deviceInfoList) {
            res.append(linePrefix);
            res.append(printAudioDeviceInfo(device));
            res.append("\n");
        }

        return res.toString();
    }

    /**
     * Only a few device types get names; any other value prints as Undefined followed by the raw
     * number.
     */
    public static String typeToString(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_UNKNOWN:
                return "TYPE_UNKNOWN(0)";
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "TYPE_BUILTIN_EARPIECE(1)";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "TYPE_BUILTIN_SPEAKER(2)";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "TYPE_WIRED_HEADSET(3)";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "TYPE_WIRED_HEADPHONES(4)";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "TYPE_BLUETOOTH_SCO(7)";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return "TYPE_USB_DEVICE(11)";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "TYPE_BUILTIN_MIC(15)";
            case AudioDeviceInfo.TYPE_TELEPHONY:
                return "TYPE_TELEPHONY(18)";
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "TYPE_USB_HEADSET(22)";
            default:
                return "Undefined(" + type + ")";
        }
    }
}
