/*
 * Maps the anchor app's integer results to named statuses with messages; valueOf(int) is an
 * overload beside the enum's built-in valueOf(String).
 */
package com.lanrilor.sdk;

/**
 * Status codes exchanged with the anchor app. FAIL is 0, SUCCESS is above it and every error is
 * below it, so a code of zero or below makes {@link SDKManager} throw.
 */
public enum SDKStatusCode {
    SDK_RES_SUCCESS(1, "Success"),
    SDK_RES_FAIL(0, "Failure"),
    SDK_RES_UNEXPECTED_EXCEPTION(-1, "Unexpected exception"),
    SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE(-2, "Device service not available"),
    SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT(-3, "Device init without context"),
    SDK_RES_DEVICE_NOT_ENROLLED(-4, "Device not enrolled");

    private final int statusCode;
    private final String statusMessage;

    SDKStatusCode(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * @return the status with this code; a code that no status holds gives
     * {@link #SDK_RES_UNEXPECTED_EXCEPTION}
     */
    public static SDKStatusCode valueOf(int statusCode) {
        // A linear scan of the six constants: -4 gives SDK_RES_DEVICE_NOT_ENROLLED, while 7 or
        // -100 match nothing.
        for (SDKStatusCode code : values()) {
            if (code.statusCode == statusCode) {
                return code;
            }
        }
        // An unmatched code falls back here rather than throwing.
        return SDK_RES_UNEXPECTED_EXCEPTION;
    }
}
