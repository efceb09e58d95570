package com.lanrilor.sdk;

import com.lanrilor.bizlib.model.CertificateDefinition;

/**
 * Implemented by the client app: the anchor app hands it the certificate it pulled.
 */
oneway interface ICertificateReceiverCallback {
    void onCertificateReceived(in CertificateDefinition certificate);
}
