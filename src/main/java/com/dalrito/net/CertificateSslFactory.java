package com.dalrito.net;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CertificateSslFactory {

    public static SSLSocketFactory createPinnedSocketFactory(ServerCertificate certificate) {
        try {
            final InputStream serverCertificatePemReader =
                new ByteArrayInputStream(certificate.pem.getBytes());

            Certificate serverCertificate = null;
            try {
                final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                serverCertificate = cf.generateCertificate(serverCertificatePemReader);
            } finally {
                serverCertificatePemReader.close();
            }

            final String defaultKeyStoreType = KeyStore.getDefaultType();
            final KeyStore ks = KeyStore.getInstance(defaultKeyStoreType);
            ks.load(null, null);
            ks.setCertificateEntry("cert", serverCertificate);

            final TrustManagerFactory tmf = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new SslSetupException(e);
        }
    }
}
