package jp.co.telvezo.orullpp01.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import device.ShadowRebootingPowerManager;
import engine.Operator;
import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.service.IOruService;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.OruService;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.orullpp01.ReceiptNumberViewService;
import webapi.WebApiServer;

/** The session's screens: the call taken, the operator's requests on screen, the end, the reconnection after a reboot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRebootingPowerManager.class) // reboot() does not return, as on a phone
public class SessionScreensTest {
    private final OruApplication app = Phone.setUp();
    private final Operator op = Operator.openSession();
    private WebApiServer server;
    private Activity sub;

    @Before
    public void startServer() throws Exception {
        server = new WebApiServer(WebApiServer.PORT, "0312345678", "9:00-18:00", true);
    }

    @After
    public void stop() {
        op.endSession();
        op.awaitDisconnected();
        server.stop();
    }

    /** Android creates a service the app binds (BIND_AUTO_CREATE) and hands its binder over: the host's part. */
    private <T extends Service> ServiceController<T> host(Class<T> cls) {
        ServiceController<T> c = Robolectric.buildService(cls).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), c.get().onBind(new Intent()));
        return c;
    }

    /** Launch, accept the terms, wait with the receipt number; the operator takes the call. */
    private RemoteSupportActivity openSession() {
        host(ReceiptNumberViewService.class);
        Phone.launch();
        sub = Phone.next();
        EulaActivity eula = Phone.terms(Phone.next());
        eula.findViewById(R.id.bt_yes).performClick();
        Phone.result(eula, sub);
        Activity reserve = Phone.next();
        Phone.until(reserve::isFinishing);
        Phone.result(reserve, sub);
        Activity resolve = Phone.next();
        server.takeCall(server.receiptNumbers().get(0), op.address(), op.port(), false, op.id());
        Phone.until(resolve::isFinishing);
        Phone.result(resolve, sub);
        return connect();
    }

    /** ConnectActivity: the person consents to the screen capture, OruService starts, then the in-session screen. */
    private RemoteSupportActivity connect() {
        ServiceController<OruService> service = host(OruService.class);
        Activity connect = Phone.next();
        Phone.until(() -> shadowOf(connect).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(connect).getNextStartedActivityForResult();
        shadowOf(app).clearStartedServices();
        shadowOf(connect).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertTrue(op.awaitOpen());
        Phone.until(connect::isFinishing);
        Phone.result(connect, sub);
        RemoteSupportActivity screen = (RemoteSupportActivity) Phone.next();
        Phone.until(() -> screen.mServiceBound);
        return screen;
    }

    /** The operator's request on screen: the dialog with that title. */
    private AlertDialog dialog(int title) {
        Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(title), shadowOf(d).getTitle().toString());
        return d;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void operatorTakesCallAndSessionOpensOnInSessionScreen() {
        RemoteSupportActivity screen = openSession();
        assertEquals(app.getString(R.string.screen_id_remote_support), text(screen.findViewById(R.id.screenIdTextView)));
        assertEquals(810, op.status());
    }

    @Test
    public void remoteControlRequestAcceptedOnScreenReachesEngine() {
        openSession();
        assertTrue(op.requestRemoteControl(true, false));
        dialog(R.string.remote_control_permission_dialog_title).getButton(BUTTON_POSITIVE).performClick();
        assertEquals("permitRemoteControl true", op.takeReply("permitRemoteControl"));
    }

    @Test
    public void fileFromOperatorAsksForConfirmation() throws Exception {
        openSession();
        File dir = app.getExternalFilesDir(null);
        assertTrue(op.sendFile(dir.getPath(), "memo.txt", "hello".getBytes()));
        AlertDialog d = dialog(R.string.confirm_to_file_transfer_send_title);
        assertEquals(app.getString(R.string.confirm_to_file_transfer_send_desc, dir.getPath()),
                text(d.findViewById(R.id.sendConfirmTextView)));
        assertEquals("memo.txt", ((ListView) d.findViewById(R.id.sendConfirmListView)).getAdapter().getItem(0));
        d.getButton(BUTTON_POSITIVE).performClick();
        assertTrue(op.awaitFileSent());
        assertEquals("hello", Files.readString(new File(dir, "memo.txt").toPath()));
    }

    @Test
    public void operatorEndsSessionAndThankYouShowsLog() {
        RemoteSupportActivity screen = openSession();
        op.endSession();
        Phone.until(screen::isFinishing);
        Phone.result(screen, sub);
        assertTrue(sub.isFinishing());
        Phone.next(); // OruService's start of the thank-you screen, through SubControllerActivity
        Activity thanks = Phone.next();
        assertEquals(app.getString(R.string.notify_finished) + "\n" + app.getString(R.string.notify_connected) + "\n",
                text(thanks.findViewById(R.id.Log)));
    }

    /** ConnectActivity gives OruService a second to start before it starts the session; left within it, none starts. */
    @Test
    public void connectScreenLeftWithinItsWaitStartsNoSession() throws Exception {
        IOruService service = IOruService.Stub.asInterface(host(OruService.class).get().onBind(new Intent()));
        SessionState state = new SessionState(new OperatorEndPoint(op.address(), op.port(), false, op.id()));
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class, IntentFactory
                .createConnectIntent(app, IntentFactory.createAutoReconnectIntent(app, state, false))).setup();
        Phone.until(() -> connect.get().mServiceBound);
        shadowOf(connect.get()).receiveResult(shadowOf(connect.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        connect.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, service.start(op.address(), op.port(), false, op.id(), 0, false, new ArrayList<>(), "u")); // idle until now
        service.stop();
    }

    @Test
    public void afterOperatorsRebootReceiverReconnects() {
        openSession();
        assertTrue(op.requestReboot(false));
        dialog(R.string.reboot_permission_dialog_title).getButton(BUTTON_POSITIVE).performClick();
        PowerManager power = app.getSystemService(PowerManager.class);
        Phone.until(() -> !shadowOf(power).getRebootReasons().isEmpty());
        // the phone goes down (the operator's link to it drops, its screens are gone) and comes up again
        op.dropLink();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        sub = Phone.next();
        connect();
        assertEquals(810, op.status());
    }
}
