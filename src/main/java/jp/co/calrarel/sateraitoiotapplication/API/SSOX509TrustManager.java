/*
 * Wraps the platform's X509 trust manager built for the given KeyStore and passes client checks
 * and accepted issuers straight through to it. Server checks try that manager first and fall back
 * to a narrow test only when it throws. Any chain that the fallback rejects gets the standard
 * manager's original exception.
 */
package jp.co.calrarel.sateraitoiotapplication.API;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 独自のSSLContext用TrustManager
 * The platform's default trust for the given KeyStore (null is the default one). As the flag that
 * selects it says, the CA is ignored: a lone self-signed certificate within its dates is accepted
 * as well.
 */
public class SSOX509TrustManager implements X509TrustManager {

    private X509TrustManager standardTrustManager = null;

    /**
     * Keeps the first X509TrustManager the factory offers. A factory with none makes construction
     * fail with NoSuchAlgorithmException, so every method can use standardTrustManager without a
     * null check once the object exists.
     */
    public SSOX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keystore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                standardTrustManager = (X509TrustManager) trustManager;
                return;
            }
        }
        throw new NoSuchAlgorithmException("no X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            standardTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // 自己署名証明書1枚のみの場合は有効期限だけを確認する
            if (chain == null || chain.length != 1
                    || !chain[0].getSubjectX500Principal().equals(chain[0].getIssuerX500Principal())) {
                // The fallback applies only to a chain of exactly one certificate whose subject
                // equals its issuer; a null chain, a longer chain or a mismatched name rethrows e,
                // the standard failure.
                throw e;
            }
            try {
                // Equal names alone are just a label match, so the signature is checked against
                // the certificate's own public key; if that fails, the original exception is still
                // the one rethrown.
                chain[0].verify(chain[0].getPublicKey());
            } catch (GeneralSecurityException notSelfSigned) {
                throw e;
            }
            // The last gate throws its own CertificateExpiredException or
            // CertificateNotYetValidException (both CertificateExceptions) in place of e, so an
            // out-of-date certificate is reported as such.
            chain[0].checkValidity();
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }
}
