package jp.co.telvezo.android.securirty;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * 証明書が信頼する証明書のいずれかで署名されているか検証します。
 */
public class X509CertVerifier {
    /**
     * @param cert 検証する証明書
     * @param trustedCerts 信頼する証明書
     * @param checkValidity true なら cert の有効期間も確認する
     * @param checkTrustedValidity true なら署名した信頼する証明書の有効期間も確認する
     * @throws CertificateException 信頼する証明書で署名されていない、または期間外の場合
     */
    public static void verify(X509Certificate cert, X509Certificate[] trustedCerts,
            boolean checkValidity, boolean checkTrustedValidity) throws CertificateException {
        if (checkValidity) {
            cert.checkValidity();
        }
        for (X509Certificate trusted : trustedCerts) {
            if (cert.equals(trusted) || isSignedBy(cert, trusted)) {
                if (checkTrustedValidity) {
                    trusted.checkValidity();
                }
                return;
            }
        }
        throw new CertificateException("not signed by trusted certificates: "
                + cert.getSubjectX500Principal());
    }

    private static boolean isSignedBy(X509Certificate cert, X509Certificate issuer) {
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
