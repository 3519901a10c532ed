package jp.co.telvezo.orullpp01.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.orullpp01.AppPreferences;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.R;
import webapi.ProxyServer;
import webapi.WebApiServer;

/** The menu of the terms screen: information, the terms, the licenses and the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private final OruApplication app = Phone.setUp();

    /** Launches to the terms screen and opens the information screen from its menu. */
    private ListView information() {
        Phone.launch();
        Phone.next();
        Activity eula = Phone.terms(Phone.next());
        shadowOf(eula).clickMenuItem(R.id.menuitem_info_details);
        Activity info = Phone.next();
        assertTrue(info instanceof InformationActivity);
        return info.findViewById(R.id.informationListView);
    }

    private static void open(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(getMainLooper()).idle();
    }

    private static String row(ListView list, int row, int text) {
        return ((TextView) list.getChildAt(row).findViewById(text)).getText().toString();
    }

    @Test
    public void informationListsTermsLicensesPreferencesAndVersion() {
        ListView list = information();
        String[] titles = {"利用規約", "ライセンス", "設定", "バージョン"};
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(list, i, android.R.id.text1));
        }
        assertEquals("オプティマルリモート 1.0.0", row(list, 3, android.R.id.text2));
        String[][] pages = {{"index_ja.html", "eulaview_web"}, {"license.html", "licenses_web"}};
        for (int i = 0; i < pages.length; i++) {
            open(list, i);
            Activity page = Phone.next();
            WebView web = page.findViewById(page.getResources().getIdentifier(pages[i][1], "id", app.getPackageName()));
            assertEquals("file:///android_asset/" + pages[i][0], shadowOf(web).getLastLoadedUrl());
        }
    }

    /**
     * A manual proxy set in the preferences, which the next start of the app takes; that proxy asks for an
     * account: the app asks for it again after a wrong password and reserves through the proxy with the right one.
     */
    @Test
    public void preferencesProxyIsSavedAndAsksForItsAccountUntilRight() throws Exception {
        WebApiServer server = new WebApiServer(WebApiServer.PORT, "0312345678", "9:00-18:00", true);
        ProxyServer proxy = new ProxyServer("user", "secret", WebApiServer.PORT);
        try {
            open(information(), 2);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText host = dialog.findViewById(R.id.preferences_proxy_host_edit);
            EditText port = dialog.findViewById(R.id.preferences_proxy_port_edit);
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            assertFalse(host.isEnabled()); // automatic detection at first
            ((Spinner) dialog.findViewById(R.id.preferences_proxy_detection_method_spiner)).setSelection(1);
            shadowOf(getMainLooper()).idle();
            assertTrue(host.isEnabled());
            host.setText("127.0.0.1");
            port.setText("65536");
            assertFalse(ok.isEnabled());
            port.setText(String.valueOf(proxy.port()));
            assertTrue(ok.isEnabled());
            ok.performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            String manual = "[127.0.0.1] " + proxy.port() + " xl=";
            assertEquals(manual, app.getProxyProperties().toString());
            assertFalse(AppPreferences.read(app).automaticProxySetting);
            // the next start of the app takes the saved proxy for its requests
            app.setProxyProperties(new ProxyProperties());
            Phone.launch();
            assertEquals(manual, app.getProxyProperties().toString());

            Activity sub = Phone.next();
            Activity eula = Phone.terms(Phone.next());
            eula.findViewById(R.id.bt_yes).performClick();
            Phone.result(eula, sub);
            Activity reserve = Phone.next();
            Dialog asked = null;
            for (String password : new String[]{"wrong", "secret"}) {
                Dialog before = asked;
                Phone.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
                AlertDialog account = (AlertDialog) (asked = ShadowDialog.getLatestDialog());
                ((EditText) account.findViewById(R.id.proxy_server_user_name_edit)).setText("user");
                ((EditText) account.findViewById(R.id.proxy_server_password_edit)).setText(password);
                account.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Phone.until(reserve::isFinishing);
            Phone.result(reserve, sub);
            Activity resolve = Phone.next();
            assertEquals(server.receiptNumbers().get(0), ((TextView) resolve.findViewById(R.id.receiptNum)).getText().toString());
            assertEquals(app.getString(R.string.webapi_hostname), proxy.hosts().get(0)); // the first tunnel: the reservation
        } finally {
            proxy.stop();
            server.stop();
        }
    }
}
