/*
 * A checked Exception whose only content is a fixed not-in-conference message.
 */
package com.calvofen.sdk.events.promises;

public class NotInConferenceException extends Exception {

    public NotInConferenceException() {
        super("You are not in a conference");
    }
}
