/*
 * Sets up a remote control session service that loads the native library oda_svc and supplies the
 * certificates the base class treats as trusted. The only candidate is the certificate read from
 * the bundled raw resource portable. If reading it fails, the error is printed and an empty array
 * is returned.
 */
package jp.co.telvezo.orullpp01;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import jp.co.telvezo.oda.remote.service.RemoteControlSessionServiceBase;

public class RemoteControlSessionService extends RemoteControlSessionServiceBase {

	static {
		// Runs once, when the class is first initialized. If the library cannot be loaded,
		// UnsatisfiedLinkError is thrown and the class cannot be used.
		System.loadLibrary("oda_svc");
	}

	@Override
	protected X509Certificate[] getTrustedCerts() {
		ArrayList<X509Certificate> candidates = new ArrayList<X509Certificate>();
		// CertificateException and IOException are each printed and swallowed, so the list simply
		// stays empty.
		try {
			X509Certificate portable = readX509Certificate(R.raw.portable);
			candidates.add(portable);
		} catch (CertificateException ce) {
			ce.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		// The result is never null: it holds either one certificate or none.
		return candidates.toArray(new X509Certificate[candidates.size()]);
	}
}
