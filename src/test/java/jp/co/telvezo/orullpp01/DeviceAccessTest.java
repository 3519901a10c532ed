package jp.co.telvezo.orullpp01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import device.AccessibilityAgentService;
import device.ShadowInputInjection;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.IOdaSession;
import jp.co.telvezo.oda.OdaContextWrappter;
import jp.co.telvezo.oda.remote.IRemoteControlSession;
import jp.co.telvezo.oda.remote.IRemoteFrameBuffer;
import jp.co.telvezo.oda.remote.IRemotePowerManager;
import jp.co.telvezo.oda.remote.IRemoteUserInput;
import jp.co.telvezo.oda.remote.RemoteFrameBufferInfo;
import jp.co.telvezo.oda.remote.client.accessibility.OdaContextRemoteAccessibility;

/** How the app reaches the device's screen, input and power: its session service and the agent. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAccessTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * RemoteControlSessionService as another app (uid 10200, pid 4242) uses it: bound, every call through
     * the binder's transact with the caller's identity set as the kernel sets it; only a caller signed by
     * the certificate of R.raw.portable alone is served the screen, input and reboot.
     */
    @Test
    public void callerInAnotherProcessMustBeSignedByTheTrustedCertificate() throws Exception {
        IRemoteControlSession session = IRemoteControlSession.Stub.asInterface(fromOtherProcess(
                Robolectric.buildService(RemoteControlSessionService.class).create().get().onBind(new Intent())));
        installCaller(R.raw.root);
        assertRefused(session, "suitable ceritifcate(s) not found.");
        installCaller(R.raw.portable, R.raw.root);
        assertRefused(session, "denied multiple signed app.");
        installCaller(R.raw.portable);

        IRemoteFrameBuffer frameBuffer = IRemoteFrameBuffer.Stub.asInterface(fromOtherProcess(session.createFrameBuffer().asBinder()));
        RemoteFrameBufferInfo info = new RemoteFrameBufferInfo();
        assertEquals(0, frameBuffer.getMonitorInfo(0, info));
        Point size = new Point();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        assertEquals(size, new Point(info.width, info.height));

        // injecting and rebooting need the platform's permissions (a platform-signed build has them)
        IRemoteUserInput input = IRemoteUserInput.Stub.asInterface(fromOtherProcess(session.createUserInput().asBinder()));
        IRemotePowerManager power = IRemotePowerManager.Stub.asInterface(fromOtherProcess(session.createPowerManager().asBinder()));
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0);
        assertFalse(input.injectPointerEvent(tap));
        shadowOf(app).grantPermissions(Manifest.permission.INJECT_EVENTS, Manifest.permission.REBOOT);
        assertTrue(input.injectPointerEvent(tap));
        assertEquals(120f, ((MotionEvent) ShadowInputInjection.injected.get(0)).getX(), 0);
        assertTrue(power.reboot("operator"));
        assertEquals(Collections.singletonList("operator"),
                shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());
    }

    /** The binder as the caller's process holds it: no local interface; each call runs as the caller's. */
    private static IBinder fromOtherProcess(IBinder binder) {
        return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "queryLocalInterface":
                            return null;
                        case "transact":
                            ShadowBinder.setCallingPid(4242);
                            ShadowBinder.setCallingUid(10200);
                            try {
                                return binder.transact((int) args[0], (Parcel) args[1], (Parcel) args[2], (int) args[3]);
                            } finally {
                                ShadowBinder.reset();
                            }
                        default:
                            return method.invoke(binder, args);
                    }
                });
    }

    private static void assertRefused(IRemoteControlSession session, String why) throws Exception {
        try {
            session.createUserInput();
            fail(why);
        } catch (SecurityException expected) {
            assertEquals(why, expected.getMessage());
        }
    }

    /** Installs the caller's app (uid 10200): a well-formed apk signed by the given raw certificates. */
    private void installCaller(int... certs) throws Exception {
        File apk = File.createTempFile("caller", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        PackageInfo caller = new PackageInfo();
        caller.packageName = "jp.example.caller";
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.sourceDir = apk.getPath();
        caller.signatures = new Signature[certs.length];
        for (int i = 0; i < certs.length; i++) {
            caller.signatures[i] = new Signature(CertificateFactory.getInstance("X.509")
                    .generateCertificate(app.getResources().openRawResource(certs[i])).getEncoded());
        }
        shadowOf(app.getPackageManager()).installPackage(caller);
        shadowOf(app.getPackageManager()).setPackagesForUid(10200, caller.packageName);
    }

    @Test
    public void theAgentComesFirstWhenInstalledAndReceivesTheOperatorsTap() {
        Handler main = new Handler(Looper.getMainLooper());
        assertTrue(((OruApplication) app).createOdaContexts(null, main, null)[0] instanceof OdaContextMediaProjection);

        AccessibilityAgentService agent = AccessibilityAgentService.install(app);
        IOdaContext[] contexts = ((OruApplication) app).createOdaContexts(null, main, null);
        assertTrue(contexts[0] instanceof OdaContextRemoteAccessibility);
        assertTrue(contexts[1] instanceof OdaContextMediaProjection);
        IOdaSession session = OdaContextWrappter.findFirstAvailable(contexts).create();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(session.getUserInput().injectPointerEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0)));
        assertTrue(session.getUserInput().injectPointerEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 120, 340, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, agent.injected.size());
        assertEquals(MotionEvent.ACTION_UP, agent.injected.get(1).getAction());
        assertEquals(new Point(120, 340), new Point((int) agent.injected.get(1).getX(), (int) agent.injected.get(1).getY()));
    }
}
