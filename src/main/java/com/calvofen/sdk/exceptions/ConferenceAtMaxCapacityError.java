/*
 * Checked exception with a fixed message reporting that a conference is full.
 */
package com.calvofen.sdk.exceptions;

public class ConferenceAtMaxCapacityError extends Exception {
    public ConferenceAtMaxCapacityError() {
        super("Unable to join. Conference is at maximum capacity.");
    }
}
