/*
 * Stand-in for the accessibility agent app (R.string.accessibility_service_agent_action): a separate
 * app on a phone whose accessibility service injects the operator's input. This service is built on
 * the tree's server side of it (oda/remote/server/accessibility) and, instead of injecting, records
 * the pointer events that RemoteUserInputServer hands to the agent (its local broadcast).
 */
package device;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import jp.co.telvezo.oda.remote.server.accessibility.RemoteControlSessionServer;
import jp.co.telvezo.orullpp01.R;

public class AccessibilityAgentService extends Service {
    /** The agent app's package (not this app): its store id, R.string.accessibility_service_agent_store_url. */
    public static final String PACKAGE = "jp.co.telvezo.oda.agent";

    /** The pointer events the agent would have injected, in order. */
    public final List<MotionEvent> injected = new CopyOnWriteArrayList<>();

    private RemoteControlSessionServer mServer;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("OPTIMAL_INJECTION_POINTER");
            MotionEvent event = bundle.getParcelable("OPTIMAL_INJECTION_POINTER_PARCELABLE");
            injected.add(MotionEvent.obtain(event));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mServer = new RemoteControlSessionServer(this) {
            @Override
            public void enforceCallingPermission(String permission, int pid, int uid) {
                // The real agent lets in only the apps it trusts; the stand-in serves every caller.
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter("OPTIMAL_ACCESSIBILITY_USERINPUT"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServer.getBinder();
    }

    /**
     * Installs the agent in Robolectric's package manager (its service answers
     * R.string.accessibility_service_agent_action) and makes bindService to it (and to no
     * other service) reach a running instance, which is returned.
     */
    public static AccessibilityAgentService install(Application app) {
        ComponentName name = new ComponentName(PACKAGE, AccessibilityAgentService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter(app.getString(R.string.accessibility_service_agent_action)));
        AccessibilityAgentService service = Robolectric.buildService(AccessibilityAgentService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                service.onBind(new Intent()));
        return service;
    }
}
