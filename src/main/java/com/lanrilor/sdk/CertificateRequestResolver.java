/*
 * Holds one certificate request's CA name, template name and callback, and passes them to the
 * anchor app's service in a single remote call.
 */
package com.lanrilor.sdk;

import android.os.RemoteException;

/**
 * Asks the bound anchor app to pull certificates for a CA and template and to hand them to the
 * client's callback.
 */
class CertificateRequestResolver {

    private final String caName;
    private final String templateName;
    private final ICertificateReceiverCallback callback;

    CertificateRequestResolver(String caName, String templateName, ICertificateReceiverCallback callback) {
        this.caName = caName;
        this.templateName = templateName;
        this.callback = callback;
    }

    /**
     * @return the anchor app's status code
     */
    int requestCert() throws RemoteException {
        // SDKManager.sService is read when this runs, not at construction, so the binding current
        // at that moment is used.
        return SDKManager.sService.requestCertificates(caName, templateName, callback);
    }
}
