/*
 * Proxy kinds, each with the int sent to the anchor app; the only one has value 1.
 */
package com.lanrilor.sdk;

/**
 * The proxy whose session token is asked for; the value is handed to the anchor app.
 */
public enum ProxyType {
    F5(1);

    private final int value;

    ProxyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
