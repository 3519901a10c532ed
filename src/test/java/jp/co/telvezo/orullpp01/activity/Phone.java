package jp.co.telvezo.orullpp01.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import device.AccessibilityAgentService;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.R;

/** The host's part around the app's screens: the phone's state, the launcher, and Android bringing up each next screen. */
public final class Phone {
    private Phone() {
    }

    /** Permissions the app asks for that only a platform-signed build holds (no setting grants them). */
    private static final List<String> PLATFORM_ONLY = List.of("android.permission.REBOOT",
            "android.permission.INJECT_EVENTS", "android.permission.READ_FRAME_BUFFER");

    /**
     * A phone set up for the app: the permissions it asks for granted (but the platform's), online, overlays
     * allowed, the accessibility agent installed and turned on.
     */
    public static OruApplication setUp() {
        OruApplication app = (OruApplication) RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(Arrays.stream(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions)
                    .filter(p -> !PLATFORM_ONLY.contains(p)).toArray(String[]::new));
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowSettings.setCanDrawOverlays(true);
        AccessibilityAgentService.install(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(AccessibilityAgentService.PACKAGE, AccessibilityAgentService.class.getName()).flattenToString());
        return app;
    }

    /** Taps the app's icon: the launcher starts the package's launch activity. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return build(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
    }

    /** Brings up the screen the app started last; a bare resume (MAIN, no extras) only brings the task to the front. */
    public static Activity next() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.getExtras() == null);
        return build(intent);
    }

    public static Activity build(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The finished screen's result delivered to the screen that started it. */
    public static void result(Activity finished, Activity caller) {
        shadowOf(getMainLooper()).idle();
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** The terms screen once its page has loaded (the browser engine reports the page finished). */
    public static EulaActivity terms(Activity eula) {
        WebView web = eula.findViewById(R.id.webview);
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return (EulaActivity) eula;
    }

    /** Runs the main looper until the condition holds (background work posts back to it), at most 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
