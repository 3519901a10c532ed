package jp.co.telvezo.orullpp01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import engine.Operator;
import jp.co.telvezo.oru.service.IOruService;
import jp.co.telvezo.oru.service.IOruServiceCallback;
import jp.co.telvezo.oru.webapi.Client;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;
import jp.co.telvezo.oru.webapi.ReserveResult;
import jp.co.telvezo.oru.webapi.ServerConfig;
import webapi.WebApiServer;

/**
 * A support session started as the app starts one: a reservation at the web API stand-in, taken by an
 * operator on the engine stand-in, resolved to the operator's endpoint, then OruService started with the
 * screen-capture consent ("extraIntent"), bound, given a callback and started with that endpoint
 * (ConnectActivity.onServiceConnected, mStartServiceTask, start()).
 */
final class SupportSession {
    final OruApplication app = (OruApplication) RuntimeEnvironment.getApplication();
    /** The names of the IOruServiceCallback calls the service made, in order. */
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<Operator> operators = new ArrayList<>();
    WebApiServer web;
    Operator op;
    IOruService service;

    Operator operator() {
        Operator o = Operator.openSession();
        operators.add(o);
        return o;
    }

    void open() throws Exception {
        web = new WebApiServer(WebApiServer.PORT, "0312345678", "9:00-18:00", true);
        op = operator();
        Client client = new Client(new ServerConfig(app.getString(R.string.webapi_hostname),
                app.getString(R.string.webapi_service_id), app.getString(R.string.webapi_service_company_code)),
                "device-1", app.getProxyProperties());
        ReserveResult reserved = client.reserve(client.createReserveRequest());
        web.takeCall(reserved.receiptNumber, op.address(), op.port(), false, op.id());
        OperatorEndPoint ep = client.resolve(client.createResolveRequest(reserved.cookie));

        app.initOdaContexts();
        Intent intent = new Intent(app, OruService.class).putExtra("extraIntent", new Intent());
        service = IOruService.Stub.asInterface(Robolectric.buildService(OruService.class, intent)
                .create().startCommand(0, 1).get().onBind(intent));
        Binder binder = new Binder();
        service.registerCallback((IOruServiceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IOruServiceCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    events.add(method.getName());
                    return null;
                }));
        assertEquals(0, service.start(ep.getAddress(), ep.getPortNumber(), ep.getUsesRelay(), ep.getSessionId(),
                0, false, new ArrayList<>(), "device-1"));
        assertTrue(op.awaitOpen());
    }

    /** The operators end their sessions; waits (bounded) until the service has stopped. */
    void close() {
        for (Operator o : operators) {
            o.endSession();
        }
        if (service != null) {
            until(() -> events.contains("onStopped"));
        }
        if (web != null) {
            web.stop();
        }
    }

    /** Polls probe until it gives a value (not null, not false), at most 10 s, running the main looper meanwhile. */
    static <T> T until(Supplier<T> probe) {
        long end = System.currentTimeMillis() + 10000;
        T v;
        while (((v = probe.get()) == null || Boolean.FALSE.equals(v)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return v;
    }

    /** The first activity the app starts (from now) that matches. */
    Intent started(Predicate<Intent> match) {
        return until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    return i;
                }
            }
            return null;
        });
    }

    /** The service's notification: "title|text". */
    String notice() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.string.app_name);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /** The overlay window placed at x, y; the windows are drawn meanwhile, as the device draws them. */
    View windowAt(int x, int y) {
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        return until(() -> {
            for (View v : windows().toArray(new View[0])) {
                v.draw(screen);
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                if (lp.x == x && lp.y == y) {
                    return v;
                }
            }
            return null;
        });
    }
}
