package jp.co.telvezo.android.securirty;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * X.509 証明書のユーティリティ。
 */
public class X509CertUtil {
    /**
     * パッケージの署名証明書を取り出します（PackageManager.GET_SIGNATURES で得た PackageInfo）。
     */
    @SuppressWarnings("deprecation")
    public static X509Certificate[] extractCerts(PackageInfo packageInfo) throws CertificateException {
        final Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            throw new CertificateException("no signatures: " + packageInfo.packageName);
        }
        final X509Certificate[] certs = new X509Certificate[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            certs[i] = generate(signatures[i].toByteArray());
        }
        return certs;
    }

    /**
     * PEM 形式の文字列から証明書を作ります。
     */
    public static X509Certificate generateX509Certificate(String pem) throws CertificateException {
        return generate(pem.getBytes(StandardCharsets.US_ASCII));
    }

    private static X509Certificate generate(byte[] encoded) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }
}
