/*
 * A Parcelable pair of key store bytes and password that crosses the binder from the anchor app,
 * written and read field by field in one fixed order.
 */
package com.lanrilor.bizlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PKCS12 key store's bytes and its password, as the anchor app hands them over.
 */
public class CertificateDefinition implements Parcelable {

    private final byte[] keyStore;
    private final String password;

    public CertificateDefinition(byte[] keyStore, String password) {
        // Keeps the caller's array reference, so a() returns that same array and later changes to
        // it show through.
        this.keyStore = keyStore;
        this.password = password;
    }

    /**
     * @return the PKCS12 key store's bytes
     */
    public byte[] a() {
        return keyStore;
    }

    /**
     * @return the key store's password
     */
    public String b() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the bytes first and then the string, so this order must match it.
        dest.writeByteArray(keyStore);
        dest.writeString(password);
    }

    public static final Creator<CertificateDefinition> CREATOR = new Creator<CertificateDefinition>() {
        @Override
        public CertificateDefinition createFromParcel(Parcel source) {
            return new CertificateDefinition(source.createByteArray(), source.readString());
        }

        @Override
        public CertificateDefinition[] newArray(int size) {
            return new CertificateDefinition[size];
        }
    };
}
