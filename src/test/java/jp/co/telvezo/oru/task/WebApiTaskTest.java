package jp.co.telvezo.oru.task;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.telvezo.oru.service.IResolverView;
import jp.co.telvezo.oru.service.IResolverViewCallback;
import jp.co.telvezo.oru.service.ResolverViewParam;
import jp.co.telvezo.oru.webapi.ReserveResult;
import jp.co.telvezo.oru.webapi.ServerConfig;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.orullpp01.ReceiptNumberViewService;
import jp.co.telvezo.orullpp01.activity.SubControllerActivity;
import webapi.WebApiServer;

/** Reserve, wait for an operator and cancel, against the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTaskTest {
    private final OruApplication app = (OruApplication) RuntimeEnvironment.getApplication();
    private final String host = app.getString(R.string.webapi_hostname);
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private WebApiServer server;
    private ServiceController<ReceiptNumberViewService> service;
    private IResolverView view;
    private ResolverViewParam param;

    @Before
    public void startServer() throws Exception {
        server = new WebApiServer(WebApiServer.PORT, "0312345678", "9:00-18:00", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void reservationGetsReceiptNumberAndSupportCenterBlock() throws Exception {
        ReserveResult r = (ReserveResult) reserve();
        assertEquals(List.of(r.receiptNumber), server.receiptNumbers());
        assertTrue(r.cookie.startsWith("ORSID="));
        assertTrue(r.htmlContent, r.htmlContent.contains("\n<!-- DO NOT DELETE FOR ANDROID\nphone_number=0312345678\n"
                + "display_business_hours=9:00-18:00\nspeakerphone_default_checked=true\n//-->\n"));
        server.stop(); // unreachable: retried, then failed
        assertEquals("failed", reserve());
    }

    @Test
    public void waitEndsWithOperatorEndpointOnceCallIsTaken() throws Exception {
        String number = reserveAndWait();
        assertNull(next(2500)); // resolve answers 404 while no operator has taken the call
        server.takeCall(number, "192.0.2.7", 5900, true, "relay-1");
        assertEquals("192.0.2.7:5900:true:relay-1", next(5000));
        assertEquals(SubControllerActivity.class.getName(), resumed().getComponent().getClassName());
    }

    @Test
    public void callTakenWhileTheScreenIsRecreatedReachesTheNewScreen() throws Exception {
        String number = reserveAndWait();
        shadowOf(getMainLooper()).idle(); // the wait has started
        assertTrue(view.show()); // the user has left the screen
        assertTrue(view.unregister()); // ResolveActivity.onDestroy on a rotation
        server.takeCall(number, "192.0.2.7", 5900, true, "relay-1");
        assertNotNull(resumed()); // the endpoint waits for a screen
        assertTrue(view.hide()); // the new screen's onResume
        ReserveResult r = param.reserveResult; // its start(): the same reservation in new strings, as IPC gives it
        assertTrue(view.start(new ResolverViewParam(new ReserveResult(new String(r.cookie), r.receiptNumber,
                new String(r.htmlContent)), param.userId), callback));
        assertEquals("192.0.2.7:5900:true:relay-1", next(5000));
    }

    /** The activity the app starts to come back to the front once the call is taken. */
    private Intent resumed() throws InterruptedException {
        Intent resume = null;
        for (int i = 0; resume == null && i < 100; i++) {
            Thread.sleep(20);
            resume = shadowOf(app).getNextStartedActivity();
        }
        return resume;
    }

    @Test
    public void revokedReservationIsCancelledAndEndsWaitWithError3000() throws Exception {
        String number = reserveAndWait();
        assertNull(next(1500));
        service.destroy(); // ReceiptNumberViewService revokes the reservation (CancelTask)
        assertEquals(List.of(number), server.cancelled());
        assertEquals("failed", next(3000)); // 3000 ends the polling at once (other errors retry)
    }

    /** A ReserveTask as ReserveActivity builds and runs it; its callback. */
    private Object reserve() throws Exception {
        Resources res = app.getResources();
        new Thread(new ReserveTask(new ServerConfig(host, app.getString(R.string.webapi_service_id),
                app.getString(R.string.webapi_service_company_code)),
                new Config(res.getInteger(R.integer.orsdp1_reserve_task_retry_count_max),
                        res.getInteger(R.integer.orsdp1_reserve_task_retry_interval_millis),
                        res.getInteger(R.integer.orsdp1_reserve_task_wait_for_abort_millis)),
                "device-1", app.getProxyProperties(), new ReserveTask.ICallback() {
                    public void onSucceeded(ReserveResult result) { events.add(result); }
                    public void onFailed() { events.add("failed"); }
                    public void onAborted(ReserveResult result) { events.add("aborted"); }
                    public void onRequiredProxyAuthetication() { events.add("auth"); }
                    public void onUnresolvedProxyHost() { events.add("unresolved"); }
                })).start();
        return next(10000);
    }

    /** Reserves, then starts the background wait as ResolveActivity does on ReceiptNumberViewService's binder. */
    private String reserveAndWait() throws Exception {
        ReserveResult r = (ReserveResult) reserve();
        service = Robolectric.buildService(ReceiptNumberViewService.class).create();
        view = IResolverView.Stub.asInterface(service.get().onBind(new Intent()));
        param = new ResolverViewParam(r, "device-1");
        assertTrue(view.start(param, callback));
        return r.receiptNumber;
    }

    private final IResolverViewCallback callback = new IResolverViewCallback.Stub() {
        public void onSucceeded(String host, int port, boolean relay, String id) {
            events.add(host + ":" + port + ":" + relay + ":" + id);
        }
        public void onFailed() { events.add("failed"); }
        public void onRequiredProxyAuthetication() { events.add("auth"); }
        public void onUnresolvedProxyHost() { events.add("unresolved"); }
    };

    /** The next callback within ms (null if none), driving the main looper. */
    private Object next(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        Object e;
        while ((e = events.poll(20, MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
        }
        return e;
    }
}
