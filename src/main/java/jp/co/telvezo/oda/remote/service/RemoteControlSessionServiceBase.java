/*
 * Android service base that exposes one certificate-checked session server to clients that bind.
 * onCreate builds an RCSServerByTrustedCerts from the subclass's getTrustedCerts, and onBind
 * returns that server's binder, or null if construction threw IllegalArgumentException.
 * readX509Certificate lets subclasses load a certificate from a raw resource.
 */
package jp.co.telvezo.oda.remote.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import jp.co.telvezo.android.securirty.X509CertUtil;
import jp.co.telvezo.oda.remote.server.RemoteControlSessionServer;

public abstract class RemoteControlSessionServiceBase extends Service {

    private RemoteControlSessionServer mServer = null;

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // getTrustedCerts runs during onCreate, so subclasses must be able to supply
            // certificates at that point. The server is built once per service instance.
            mServer = new RCSServerByTrustedCerts(this, getTrustedCerts());
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(final Intent intent) {
        // Clients get no binder if the server could not be created.
        if (mServer == null) {
            return null;
        }

        return mServer.getBinder();
    }

    /**
     * get target servers trusted certs.
     * 
     * @return trusted certs
     */
    protected abstract X509Certificate[] getTrustedCerts();

    /**
     * read certificate from R.raw.
     * 
     * @param id resource id
     * @return certificate
     * @throws CertificateException if a certificate exception occurred
     * @throws IOException if a I/O exception occurred
     */
    protected X509Certificate readX509Certificate(final int id) throws CertificateException, IOException {
        final String certStr = readRawAsString(id);
        return X509CertUtil.generateX509Certificate(certStr);
    }

    private String readRawAsString(final int id) throws IOException {
        final InputStream inputStream = getResources().openRawResource(id);
        final InputStreamReader inputReader = new InputStreamReader(inputStream);
        final BufferedReader bufferReader = new BufferedReader(inputReader);
        final StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = bufferReader.readLine()) != null) {
                // readLine strips the line ending, so each line gets a newline back. This keeps
                // the line layout of the resource text before it is parsed.
                final String lineStr = line + "\n";
                sb.append(lineStr);
            }
        } finally {
            inputStream.close();
        }

        return sb.toString();
    }

}
