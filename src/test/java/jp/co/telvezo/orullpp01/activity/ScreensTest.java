package jp.co.telvezo.orullpp01.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.OruService;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.orullpp01.ReceiptNumberViewService;
import jp.co.telvezo.utils.ServiceClient;
import webapi.WebApiServer;

/** The screens from the launcher to the receipt number, declining the terms, and the offer to reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP") // a Japanese phone: the number is shown in Japan's format
public class ScreensTest {
    private final OruApplication app = Phone.setUp();
    private Activity sub;

    /** Launcher -> MainControllerActivity -> SubControllerActivity -> the terms. */
    private EulaActivity launchToTerms() {
        assertTrue(Phone.launch().isFinishing());
        sub = Phone.next();
        return Phone.terms(Phone.next());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensTermsScreen() throws Exception {
        EulaActivity eula = launchToTerms();
        assertTrue(sub instanceof SubControllerActivity);
        String page = "index_" + app.getString(R.string.webapi_eula_locale) + ".html";
        assertEquals("file:///android_asset/" + page, shadowOf((WebView) eula.findViewById(R.id.webview)).getLastLoadedUrl());
        app.getAssets().open(page).close();
        assertEquals(app.getString(R.string.screen_id_eula), text(eula, R.id.screenIdTextView));
        assertTrue(eula.findViewById(R.id.bt_yes).isEnabled());
    }

    @Test
    public void acceptingTermsShowsReceiptNumberPhoneAndHours() throws Exception {
        WebApiServer server = new WebApiServer(WebApiServer.PORT, "0312345678", "9:00-18:00", true);
        try {
            EulaActivity eula = launchToTerms();
            eula.findViewById(R.id.bt_yes).performClick();
            Phone.result(eula, sub);
            Activity reserve = Phone.next();
            assertTrue(reserve instanceof ReserveActivity);
            Phone.until(reserve::isFinishing);
            Phone.result(reserve, sub);
            Activity resolve = Phone.next();
            assertEquals(server.receiptNumbers().get(0), text(resolve, R.id.receiptNum));
            assertEquals("電話番号 03-1234-5678", text(resolve, R.id.phone_number_text_view));
            assertEquals("受付時間 9:00-18:00", text(resolve, R.id.business_hours_text_view));
        } finally {
            server.stop();
        }
    }

    @Test
    public void receiptNumberServiceIsReleasedBeforeItConnectsAndAfterItDied() {
        ComponentName name = new ComponentName(app, ReceiptNumberViewService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, Robolectric
                .buildService(ReceiptNumberViewService.class).create().get().onBind(new Intent()));
        for (boolean died : new boolean[]{false, true}) { // ResolveActivity's client, stopped at its end
            ServiceClient client = new ServiceClient(app, ReceiptNumberViewService.class);
            assertTrue(client.startService());
            if (died) {
                shadowOf(getMainLooper()).idle();
                shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(name);
            }
            assertTrue(client.stopService());
            assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        }
    }

    @Test
    public void decliningTermsEndsApp() {
        EulaActivity eula = launchToTerms();
        eula.findViewById(R.id.bt_no).performClick();
        Phone.result(eula, sub);
        assertTrue(sub.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A controller restored after its process or a rotation starts its screen no second time. */
    @Test
    public void restoredControllerStartsNoSecondScreen() {
        OruService service = Robolectric.buildService(OruService.class).create().get();
        SessionState state = new SessionState(new OperatorEndPoint("192.0.2.7", 5900, true, "relay-1"));
        ActivityController<SubControllerActivity> controller = Robolectric.buildActivity(SubControllerActivity.class,
                IntentFactory.createReconnectIntent(service, state, new String[]{"log-1"})).setup();
        assertTrue(Phone.next() instanceof ReconnectActivity);
        controller.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedConnectionOffersReconnection() {
        OruService service = Robolectric.buildService(OruService.class).create().get();
        SessionState state = new SessionState(new OperatorEndPoint("192.0.2.7", 5900, true, "relay-1"));
        for (int button : new int[]{R.id.bt_yes, R.id.bt_no}) {
            // what OruService starts when the session fails (onFailed -> createReconnectIntent)
            sub = Phone.build(IntentFactory.createReconnectIntent(service, state, new String[]{"log-1"}));
            Activity reconnect = Phone.next();
            assertTrue(reconnect instanceof ReconnectActivity);
            reconnect.findViewById(button).performClick();
            if (button == R.id.bt_no) { // "abort?" -> yes
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Phone.result(reconnect, sub);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (button == R.id.bt_yes) {
                assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("relay-1", IntentFactory.getSessionState(next).getEndPoint().getSessionId());
            } else {
                assertEquals(ThankyouActivity.class.getName(), next.getComponent().getClassName());
                assertArrayEquals(new String[]{"log-1"}, IntentFactory.getOperationLog(next));
            }
        }
    }
}
