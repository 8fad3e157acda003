/*
 * Tests SSOX509TrustManager built on an empty KeyStore, which trusts no CA, so the standard check
 * fails and only the fallback decides.
 */
package jp.co.calrarel.sateraitoiotapplication.API;

import static org.junit.Assert.assertThrows;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class SSOX509TrustManagerTest {

    /**
     * Reads the certificate stored under alias "rdm" in the stub PKCS12 file, used as the lone
     * self-signed server certificate.
     */
    private static X509Certificate selfSigned() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/rdm/rdm.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        return (X509Certificate) store.getCertificate("rdm");
    }

    @Test
    public void aLoneSelfSignedCertificateIsAcceptedWhereTheCaIsNotTrusted() throws Exception {
        KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
        empty.load(null, null);
        SSOX509TrustManager manager = new SSOX509TrustManager(empty);
        X509Certificate certificate = selfSigned();

        // One copy passes through the fallback; the two-copy chain below fails because the
        // fallback takes only a chain of exactly one.
        manager.checkServerTrusted(new X509Certificate[]{certificate}, "RSA");
        assertThrows(CertificateException.class,
                () -> manager.checkServerTrusted(new X509Certificate[]{certificate, certificate}, "RSA"));
    }
}
