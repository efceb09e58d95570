/*
 * A checked exception carrying the SDKStatusCode that a failed SDK call ended in, with that
 * status's message as its message.
 */
package com.lanrilor.sdk;

/**
 * Thrown by {@link SDKManager} with the status code that the call ended in.
 */
public class LanriLorSDKException extends Exception {

    private final SDKStatusCode errorCode;

    public LanriLorSDKException(SDKStatusCode errorCode) {
        super(errorCode.getStatusMessage());
        this.errorCode = errorCode;
    }

    public SDKStatusCode getErrorCode() {
        return errorCode;
    }
}
