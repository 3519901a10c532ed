/*
 * Session server that admits a binder caller only if every package sharing the caller's uid is
 * signed by exactly one certificate, and X509CertVerifier accepts that certificate against the
 * trusted set given at construction. enforceCallingPermission is the entry point: callers in this
 * process pass at once, and otherwise each package of the uid is loaded with its signatures and
 * checked by verifyPackage. Every failure, from a missing package to a certificate error, is
 * reported as a SecurityException.
 */
package jp.co.telvezo.oda.remote.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import jp.co.telvezo.android.securirty.X509CertUtil;
import jp.co.telvezo.android.securirty.X509CertVerifier;
import jp.co.telvezo.android.securirty.ZipUtil;
import jp.co.telvezo.oda.remote.server.RemoteControlSessionServer;

public class RCSServerByTrustedCerts extends RemoteControlSessionServer {

    private PackageManager mPm = null;
    private ActivityManager mAm = null;
    /**
     * Certificates that a caller's signing certificate is verified against. The array is stored as
     * given, without a copy.
     */
    private X509Certificate[] mTrustedCerts = null;

    /**
     * constructor.
     * 
     * @param context
     */
    public RCSServerByTrustedCerts(final Context context,
            final X509Certificate[] trustedCerts) {
        super(context);
        mPm = context.getPackageManager();
        mAm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        mTrustedCerts = trustedCerts;
    }

    /*
     * (non-Javadoc)
     * @see
     * jp.co.telvezo.oda.remote.IRemoteControlSessionImpl#enforceCallingPermission
     * (java.lang.String, int, int)
     */
    @Override
    public void enforceCallingPermission(final String permission, final int pid, final int uid) {
        // A call from this same process skips all package checks, whatever its uid.
        if (pid == android.os.Process.myPid()) {
            // app in same process.
            return;
        }

        // get all packages running under callers uid.
        final String[] pkgNames = mPm.getPackagesForUid(uid);
        // A uid that is unknown or has no packages is refused rather than allowed.
        if (pkgNames == null || pkgNames.length == 0) {
            throw new SecurityException(String.format("cannot find package(uid: %d).", uid));
        }

        // Several packages can share one uid. Each of them must pass, so a single failing package
        // rejects the caller.
        for (final String pkgName : pkgNames) {
            verifyPackage(getPackageInfoByName(pkgName));
        }
    }

    private void verifyPackage(final PackageInfo packageInfo) {
        final X509Certificate[] certs = getPackageCerts(packageInfo);
        // Apps signed with more than one certificate are refused outright, so only a single
        // certificate reaches the verification below.
        if (certs.length > 1) {
            throw new SecurityException("denied multiple signed app.");
        }

        // check valid number of entries.
        final boolean hasValidNumber = ZipUtil
                .hasValidNumberOfEntries(packageInfo.applicationInfo.sourceDir);
        if (!hasValidNumber) {
            throw new SecurityException("apk has not valid number of entries.");
        }

        // verify callers certificate.
        try {
            // The two false flags are passed as given to X509CertVerifier.verify. A
            // CertificateException from it is printed and replaced by a SecurityException with a
            // fixed message, so the cause text does not reach the caller.
            X509CertVerifier.verify(certs[0], mTrustedCerts, false, false);
        } catch (final CertificateException e) {
            final String message = e.getMessage();
            System.err.println(message);
            throw new SecurityException("suitable ceritifcate(s) not found.");
        }

    }

    private PackageInfo getPackageInfoByName(final String pkgName) {
        try {
            // GET_SIGNATURES is requested so that X509CertUtil.extractCerts can read the signing
            // certificates from the returned info.
            return mPm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new SecurityException(String.format("cannot find package(%s).", pkgName));
        }
    }

    private X509Certificate[] getPackageCerts(final PackageInfo packageInfo) {
        X509Certificate[] certs = null;
        try {
            // Certificate parsing failures also end as a SecurityException, so every rejection
            // path uses the same exception type.
            certs = X509CertUtil.extractCerts(packageInfo);
        } catch (final CertificateException e) {
            e.printStackTrace();
            throw new SecurityException("extractCerts() failed.");
        }

        return certs;
    }

    private PackageInfo getPackageInfo(final int pid) {
        final String pkgName = getPackageNameByPid(pid);

        PackageInfo packageInfo = null;
        try {
            packageInfo = mPm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new SecurityException(String.format("cannot find package(pid: %d).", pid));
        }

        return packageInfo;
    }

    /**
     * Searches the running app processes for the given pid and returns the first package listed
     * for that process, or null if no process matches.
     */
    private String getPackageNameByPid(int pid) {
        final List<ActivityManager.RunningAppProcessInfo> procinfo = mAm.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo info : procinfo) {
            if (info.pid == pid) {
                return info.pkgList[0];
            }
        }
        return null;
    }
}
