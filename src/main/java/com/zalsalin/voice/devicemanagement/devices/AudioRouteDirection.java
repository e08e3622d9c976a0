/*
 * Bit-flag routing directions: INPUT and OUTPUT are single bits, and INPUT_AND_OUTPUT is their
 * union.
 */
package com.zalsalin.voice.devicemanagement.devices;

import com.zalsalin.voice.devicemanagement.common.IntegerEnumerable;

@SuppressWarnings({"checkstyle:DesignForExtension", "checkstyle:FinalClass", "checkstyle:HideUtilityClassConstructor"})
public enum AudioRouteDirection implements IntegerEnumerable {
    // Ids are 0, 1, 2 and 1|2=3. INPUT_AND_OUTPUT can read INPUT and OUTPUT because enum constants
    // are built in declaration order.
    NONE(0),
    INPUT(1),
    OUTPUT(1 << 1),
    INPUT_AND_OUTPUT(INPUT.getId() | OUTPUT.getId());

    private final int mId;

    AudioRouteDirection(final int id) {
        this.mId = id;
    }

    @Override
    public int getId() {
        return mId;
    }

    public static AudioRouteDirection findById(int id) {
        return IntegerEnumerable.findById(id, AudioRouteDirection.class, null);
    }

    @Override
    public String toString() {
        // Enum.toString gives the name, so INPUT prints as "INPUT(1)".
        return super.toString() + "(" + mId + ")";
    }
}
