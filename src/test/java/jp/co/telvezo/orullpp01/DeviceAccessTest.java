package jp.co.telvezo.orullpp01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.concurrent.FutureTask;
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
import jp.co.telvezo.android.framebuffer.FrameBufferInfo;
import jp.co.telvezo.android.framebuffer.IFrameBuffer;
import jp.co.telvezo.android.userinput.IUserInput;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.IOdaSession;
import jp.co.telvezo.oda.IPowerManager;
import jp.co.telvezo.oda.OdaContextWrappter;
import jp.co.telvezo.oda.rcs.OdaContextRcs;
import jp.co.telvezo.oda.remote.IRemoteControlSession;
import jp.co.telvezo.oda.remote.client.accessibility.OdaContextRemoteAccessibility;

/** How the app reaches the device's screen, input and power: its session service and the agent. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAccessTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private IRemoteControlSession.Stub bindableSessionService() {
        IRemoteControlSession.Stub binder = (IRemoteControlSession.Stub) Robolectric
                .buildService(RemoteControlSessionService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemoteControlSessionService.class), binder);
        return binder;
    }

    @Test
    public void clientInThisProcessGetsAWorkingSession() throws Exception {
        bindableSessionService();
        OdaContextRcs rcs = new OdaContextRcs(app);
        assertTrue(rcs.isAvailable());
        // create() waits for the connection, which comes on the main looper
        FutureTask<IOdaSession> connecting = new FutureTask<>(rcs::create);
        new Thread(connecting).start();
        while (!connecting.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        IOdaSession session = connecting.get();

        IFrameBuffer frameBuffer = session.getFrameBuffer();
        FrameBufferInfo info = new FrameBufferInfo();
        assertEquals(0, frameBuffer.getMonitorInfo(0, info));
        Point size = new Point();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        assertEquals(size, new Point(info.width, info.height));
        assertEquals(0, frameBuffer.start(0, info));
        assertEquals(0, frameBuffer.update());

        // injecting and rebooting need the platform's permissions (a platform-signed build has them)
        IUserInput input = session.getUserInput();
        IPowerManager power = session.getPowerManager();
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0);
        assertFalse(input.injectPointerEvent(tap));
        assertFalse(power.reboot("denied"));
        shadowOf(app).grantPermissions(Manifest.permission.INJECT_EVENTS, Manifest.permission.REBOOT);
        assertTrue(input.injectPointerEvent(tap));
        assertEquals(120f, ((MotionEvent) ShadowInputInjection.injected.get(0)).getX(), 0);
        assertTrue(power.reboot("operator"));
        assertEquals(Collections.singletonList("operator"),
                shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());
        session.close();
    }

    @Test
    public void callersFromOtherAppsMustBeSignedByTheTrustedCertificate() throws Exception {
        IRemoteControlSession.Stub session = bindableSessionService();
        ShadowBinder.setCallingPid(4242);
        ShadowBinder.setCallingUid(10200);
        installCaller(R.raw.root);
        assertRefused(session, "suitable ceritifcate(s) not found.");
        installCaller(R.raw.portable, R.raw.root);
        assertRefused(session, "denied multiple signed app.");
        installCaller(R.raw.portable);
        assertNotNull(session.createUserInput());
    }

    private static void assertRefused(IRemoteControlSession.Stub session, String why) throws Exception {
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
