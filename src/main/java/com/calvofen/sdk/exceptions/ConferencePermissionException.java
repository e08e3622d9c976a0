/*
 * Runtime exception that names a revoked conference permission in its message and keeps the
 * permission as a public field.
 */
package com.calvofen.sdk.exceptions;

import com.calvofen.sdk.json.ConferencePermission;

public class ConferencePermissionException extends IllegalStateException {

    private static final String ERROR_MESSAGE = "Unable to use the method, the permission has been revoked : %s";

    public final ConferencePermission permission;

    /**
     * permission must not be null, because name() is called on it while the message is built.
     */
    public ConferencePermissionException(ConferencePermission permission) {
        super(String.format(ERROR_MESSAGE, permission.name()));
        this.permission = permission;
    }
}
