/*
 * Shows the license agreement page in a WebView and returns RESULT_OK to the caller when the user
 * accepts, or RESULT_CANCELED when the user declines or a start-up check fails. onCreate runs its
 * gates in order: system signature contexts, phone call state, target device, an active network,
 * and finally a HEAD request to the agreement URL through the proxy held by the application
 * object. Only a 200 reply leads to setWebView. The retry, preferences and proxy-credential
 * dialogs all loop back into checkHttpConnection. Accepting also checks overlay permission and, on
 * N and later, an accessibility agent, sending the user to system settings or the store and
 * rechecking in onActivityResult.
 */
package jp.co.telvezo.orullpp01.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.IOException;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oda.OdaContextWrappter;
import jp.co.telvezo.orullpp01.AppPreferences;
import jp.co.telvezo.orullpp01.CheckTargetDevice;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.ProxyServer;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.orullpp01.dialog.PreferencesDialog;
import jp.co.telvezo.orullpp01.dialog.ProxyServerAccountDialog;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class EulaActivity extends BaseActivity {

    private static final String TAG = "EulaActivity";
    /**
     * Cleared before each page load and set by onReceivedError, so onPageFinished enables the
     * buttons only for a load with no error.
     */
    private boolean isError = false;
    /**
     * Created with the activity, so its posted runnables run on the main thread; used only for the
     * polling loop after the overlay settings screen returns.
     */
    private Handler mTimerHandler = new Handler();

    /**
     * Request codes for the three settings or store screens, used by onActivityResult to tell
     * which one returned.
     */
    private static int REQUEST_MANAGE_OVERLAY_PERMISSION = 1;
    private static int REQUEST_INSTALL_ACCESSIBILITY_AGENT = 2;
    private static int REQUEST_ENABLE_ACCESSIBILITY_AGENT = 3;

    /**
     * Assigned each time the agent-install dialog is built and read by that dialog's button
     * handlers; null until that dialog has been shown once.
     */
    protected CheckBox mAccessibilityServiceAgentNotInstalledDialogConfirmNext = null;

    /**
     * Lets a caller of showPreferencesDialog choose what follows each button, for example a retry
     * of the connection check or finishing the activity.
     */
    private interface AdditionalCallback {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.eula , R.string.screen_id_eula );

        setBackKeyAsAbort( false );

        // Accept path: overlay permission is checked first on every version; the accessibility
        // agent is checked only on N and later, and the agent prompts are shown before the result
        // is returned.
        findViewById( R.id.bt_yes ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !hasWindowOverlayPermission() ) {
                    showWindowOverlayPermissionNotAllowedDialog();
                }
                else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        if (!isAccessibilityServiceAgentInstalled()) {
                            // The stored flag is true while the user still wants to be asked; once
                            // it is false, a missing agent no longer blocks acceptance.
                            if (getAccessibilityServiceAgentNotInstalledDialogConfirmNextPreference()) {
                                showAccessibilityServiceAgentNotInstalledDialog();
                            } else {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                        else if (!isAccessibilityServiceAgentEnabled()) {
                            showAccessibilityServiceAgentNotEnabledDialog();
                        } else {
                                setResult(Activity.RESULT_OK);
                                finish();
                        }
                    }
                }
            }
        });

        // Declining always returns RESULT_CANCELED, whatever state the device is in.
        findViewById( R.id.bt_no ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult( Activity.RESULT_CANCELED );
                finish();
            }
        });

        // The first failed gate shows its dialog and stops the chain. The permission, call-state
        // and device dialogs only offer an exit, so the HEAD request and page load happen only
        // when all three pass.
        if( !hasSystemSignaturePermissions() ) {
            // 組み込みアプリ以外で使用不許可とする
            showPermissionDeniedDialog();
        }
        else if(!isDataConnectionAvailable()) {
            showDataConnectionNotAvailableDialog();
        }
        else if(!CheckTargetDevice.isTargetDevice()) {
            // 動作対象端末かどうかチェックする
            showPermissionDeniedDialog();
        } else {
            checkHttpConnection();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The overlay grant may not be visible at once after the settings screen returns, so both
        // buttons are disabled and the state is polled: one check now, then up to 10 more 200 ms
        // apart, about 2 seconds in all. If the grant shows up on the third check, the activity
        // finishes after about 400 ms.
        if (requestCode == REQUEST_MANAGE_OVERLAY_PERMISSION) {
            findViewById( R.id.bt_yes).setEnabled(false);
            findViewById( R.id.bt_no).setEnabled(false);
            mTimerHandler.post(new Runnable() {
                int cnt = 0;
                public void run() {
                    // Because && binds tighter than ||, this reads as: overlay granted AND (before
                    // N, OR agent missing with the prompt switched off, OR agent enabled), which
                    // matches the accept button's success cases.
                    if ( hasWindowOverlayPermission() &&
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isAccessibilityServiceAgentInstalled() && !getAccessibilityServiceAgentNotInstalledDialogConfirmNextPreference()
                                    || isAccessibilityServiceAgentEnabled())
                       )
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                    else {
                        if (cnt < 10) {
                            cnt++;
                            mTimerHandler.postDelayed(this, 200);
                        }
                        else {
                            // 設定が反映されない・・・
                            if( !hasWindowOverlayPermission() ) {
                                showWindowOverlayPermissionNotAllowedDialog();
                            }
                            else if( !isAccessibilityServiceAgentInstalled() ) {
                                showAccessibilityServiceAgentNotInstalledDialog();
                            }
                            else if( !isAccessibilityServiceAgentEnabled() ) {
                                showAccessibilityServiceAgentNotEnabledDialog();
                            }
                        }
                    }
                }
            });
        }
        else if (requestCode == REQUEST_INSTALL_ACCESSIBILITY_AGENT) {
            // The store's result code is ignored and the state is read again. If the agent is
            // still not installed, the user is accepted anyway; only an installed but disabled
            // agent leads to another prompt.
            if ( !hasWindowOverlayPermission() ) {
                showWindowOverlayPermissionNotAllowedDialog();
            }
            else if ( isAccessibilityServiceAgentInstalled() && !isAccessibilityServiceAgentEnabled() ) {
                showAccessibilityServiceAgentNotEnabledDialog();
            }
            else {
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (requestCode == REQUEST_ENABLE_ACCESSIBILITY_AGENT) {
            // Returning from accessibility settings accepts once overlay is granted, whether or
            // not the agent was actually enabled.
            if ( !hasWindowOverlayPermission() ){
                showWindowOverlayPermissionNotAllowedDialog();
            }
            else {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the network probe. With no connected active network it shows the retry dialog at once;
     * otherwise a background HEAD request decides between the error dialog, the proxy credential
     * dialog and loading the page.
     */
    private void checkHttpConnection(){

        if (!isInternetConnectionAvailable(this.getApplicationContext())) {
            showInternetConnectionNotAvailableDialog();
        } else {
            class AccessTask extends AsyncTask<String, Void, Integer> {

                /**
                 * Result codes passed from doInBackground to onPostExecute.
                 */
                private static final int SUCCEEDED = 0;
                private static final int FAILED = 1;
                private static final int PROXY_AUTH = 2;

                @Override
                protected Integer doInBackground(String... params) {
                    Integer status = SUCCEEDED;

                    String url = params[0];
                    // An empty URL is reported as success without a request, so setWebView goes on
                    // to load the bundled asset page.
                    if (url.length() == 0) {
                        return status;
                    }

                    // ステータスコード取得
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    ProxyProperties proxy = ((OruApplication) EulaActivity.this
                            .getApplication()).getProxyProperties();
                    // The proxy is applied only when it is enabled and shouldPassProxy accepts
                    // this URL; otherwise the client connects directly.
                    if (proxy.isEnabled() && proxy.shouldPassProxy(url)) {
                        httpClient.getParams().setParameter(
                                ConnRoutePNames.DEFAULT_PROXY,
                                new HttpHost(proxy.host, proxy.port));
                        // Credentials are scoped to the proxy's host and port, so they are offered
                        // only to the proxy.
                        if (proxy.hasCredential()) {
                            httpClient.getCredentialsProvider().setCredentials(
                                    new AuthScope(proxy.host, proxy.port),
                                    new UsernamePasswordCredentials(
                                            proxy.userName, proxy.password));
                        }
                    }

                    final HttpHead head = new HttpHead(url);
                    HttpResponse response = null;
                    // A protocol error, an I/O error or an ArrayIndexOutOfBoundsException from
                    // execute becomes FAILED, the same outcome as a bad status code.
                    try {
                        // 切断は HttpClientを参照しているマネージャで行う
                        response = httpClient.execute(head);
                    } catch (ClientProtocolException e) {
                        Log.e(TAG, e.toString());
                        return FAILED;
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        return FAILED;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                        return FAILED;
                    }

                    // 407 asks the user for proxy credentials; any other code except 200, for
                    // example 302 or 404, counts as a failure.
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
                        status = PROXY_AUTH;
                    } else if (statusCode != HttpStatus.SC_OK) {
                        status = FAILED;
                    }
                    return status;
                }

                @Override
                protected void onPostExecute(Integer status) {
                    if (status == FAILED) {
                        // 通信エラー
                        showInternetConnectionNotAvailableDialog();
                    } else if (status == PROXY_AUTH) {
                        // プロキシ認証エラー
                        ProxyProperties proxy = ((OruApplication) EulaActivity.this
                                .getApplication()).getProxyProperties();
                        // Credentials typed into this dialog are attached to a copy of the current
                        // proxy settings and the probe is run again.
                        showProxyAuthenticateDialog(proxy);
                    } else {
                        setWebView();
                    }
                }
            }
            // URLリスト
            String url = getString(R.string.webapi_eula_url, getString(R.string.webapi_eula_locale));
            AccessTask task = new AccessTask();
            task.execute(url);
        }
    }

    private void setWebView(){

        // Reset so that an error from an earlier attempt does not keep the buttons disabled after
        // a successful retry.
        isError = false;
        WebView webview = (WebView) findViewById(R.id.webview);

        // Overview mode with a wide viewport scales the page to fit the screen width.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        webview.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
        webview.setVerticalScrollbarOverlay( true );

        String url = getString(R.string.webapi_eula_url,
                getString(R.string.webapi_eula_locale));

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // エラー発生のなかった場合のみボタンを有効化
                if (!isError) {
                    findViewById( R.id.bt_yes).setEnabled(true);
                    findViewById( R.id.bt_no).setEnabled(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The dialog is shown and the flag is set before the blank page is loaded, so the
                // onPageFinished that follows sees isError as true.
                showInternetConnectionNotAvailableDialog();
                isError = true;
                // Replaces the WebView's error page with empty content.
                view.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {

                ProxyProperties proxy = ((OruApplication) EulaActivity.this
                        .getApplication()).getProxyProperties();

                // Uses the stored proxy credentials for any HTTP auth request when they exist;
                // otherwise the default WebViewClient handling applies.
                if (!proxy.hasCredential()) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                } else {
                    handler.proceed(proxy.userName, proxy.password);
                }
            }
        });

        if (url.length() == 0) {
            // ご利用規約URLが空白時にはAssetsからローカルファイルを参照
            String fileName = "index_"+ getString( R.string.webapi_eula_locale ) +".html";
            String uri = "file:///android_asset/" + fileName;

            Log.i(TAG, "access url:" + uri);

            webview.loadUrl( uri );
        } else {
            webview.loadUrl( url );
        }
    }

    private boolean hasSystemSignaturePermissions() {
        // True when OdaContextWrappter.hasAvailable accepts the contexts created by the
        // application; false makes onCreate show the exit-only permission dialog.
        return OdaContextWrappter.hasAvailable(((OruApplication) getApplication()).createOdaContexts());
    }

    private void showPermissionDeniedDialog() {
        // 使用不許可時のダイアログを表示する
        showFinishDialog(R.string.failure_title, R.string.failure_message);
    }

    /**
     * Opens the overlay permission screen for this package; its return is handled by the polling
     * branch in onActivityResult.
     */
    DialogInterface.OnClickListener mShowWindowOverlaySettingHandler = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+getPackageName()));
            startActivityForResult(intent, REQUEST_MANAGE_OVERLAY_PERMISSION);
        }
    };

    /**
     * Cannot be dismissed by touching outside it. Yes opens the overlay settings and finish
     * returns RESULT_CANCELED. Any exception while building or showing it is only logged, leaving
     * no dialog on screen.
     */
    private void showWindowOverlayPermissionNotAllowedDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.internet_window_overlay_permission_not_available_title);
            builder.setMessage(R.string.internet_window_overlay_permission_not_available_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, mShowWindowOverlaySettingHandler);
            builder.setNegativeButton(R.string.finish, mExitHandler);
            builder.setOnKeyListener( getDialogOnKeyListener() );
            builder.show();
        } catch( Exception e ) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Opens the system accessibility settings; its return is handled by the
     * REQUEST_ENABLE_ACCESSIBILITY_AGENT branch.
     */
    DialogInterface.OnClickListener mShowAccessibilityServiceSettingHandler = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intent,REQUEST_ENABLE_ACCESSIBILITY_AGENT);
        }
    };

    private void showAccessibilityServiceAgentNotEnabledDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.accessibility_service_agent_not_enabled_dialog_title);
            builder.setMessage(getString(R.string.accessibility_service_agent_not_enabled_dialog_text, getString(R.string.accessibility_service_agent_app_name)));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.preferences, mShowAccessibilityServiceSettingHandler);
            // Choosing no here still accepts with RESULT_OK, so enabling the agent is offered but
            // never required.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
            builder.setOnKeyListener( getDialogOnKeyListener() );
            builder.show();
        } catch( Exception e ) {
            Log.e(TAG, e.toString());
        }
    }

    DialogInterface.OnClickListener mShowAccessibilityServiceInstallHandler = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The checkbox state is saved before leaving for the store, so it persists even if the
            // user never comes back through a button.
            setAccessibilityServiceAgentNotInstalledDialogConfirmNextPreference(mAccessibilityServiceAgentNotInstalledDialogConfirmNext.isChecked());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.accessibility_service_agent_store_url)));
            // Restricting the intent to the Play Store package opens the listing there rather than
            // in a browser or a chooser.
            intent.setPackage("com.android.vending");

            startActivityForResult(intent,REQUEST_INSTALL_ACCESSIBILITY_AGENT);
        }
    };

    private void showAccessibilityServiceAgentNotInstalledDialog() {
        try {
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.accessibility_service_agent_not_installed_dialog,
                    (ViewGroup) findViewById(R.id.layout_root));
            TextView textView = (TextView) layout.findViewById(R.id.accessibility_service_agent_not_install_dialog_text_view);
            textView.setText(getString(R.string.accessibility_service_agent_not_installed_dialog_text, getString(R.string.accessibility_service_agent_app_name)));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setTitle(R.string.accessibility_service_agent_not_installed_dialog_title);
            builder.setCancelable(false);

            // The checkbox starts from the stored flag. When it is saved unchecked, later accepts
            // skip this dialog while the agent is missing.
            mAccessibilityServiceAgentNotInstalledDialogConfirmNext = (CheckBox) layout.findViewById(R.id.confirmNextTimeCheckBox);
            mAccessibilityServiceAgentNotInstalledDialogConfirmNext.setChecked(getAccessibilityServiceAgentNotInstalledDialogConfirmNextPreference());

            builder.setPositiveButton(R.string.yes, mShowAccessibilityServiceInstallHandler);
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons save the checkbox; no also accepts with RESULT_OK.
                    setAccessibilityServiceAgentNotInstalledDialogConfirmNextPreference(mAccessibilityServiceAgentNotInstalledDialogConfirmNext.isChecked());
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
            builder.setOnKeyListener( getDialogOnKeyListener() );
            builder.show();
        } catch( Exception e ) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Edits the stored preferences. On save, the proxy held by the application is replaced either
     * by automatically detected settings or by the manual host and port, and the preferences are
     * written before the caller's callback runs.
     */
    private void showPreferencesDialog(final AdditionalCallback additional) {
        PreferencesDialog dialog = new PreferencesDialog(this,
                AppPreferences.read(this));
        dialog.setCallback(new PreferencesDialog.ICallback() {

            @Override
            public void onPositiveButtonClicked(DialogInterface dialog, int which, AppPreferences preferences) {

                ((OruApplication) getApplication()).setProxyProperties(preferences.automaticProxySetting ?
                        ProxyServer.getProxyProperties(EulaActivity.this) : new ProxyProperties(preferences.proxyHost, preferences.proxyPort));
                AppPreferences.write(EulaActivity.this, preferences);
                if (additional != null) {
                    additional.onPositiveButtonClicked();
                }
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked(DialogInterface dialog, int which) {
                if (additional != null) {
                    additional.onNegativeButtonClicked();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * データ通信可否をチェック<br>
     * <li>サポートセンターばデフォルトで通信可能</li>
     * <li>通信確認が有効な場合、電話側のステータスを見て通信可否をチェックする</li>
     *
     * @return データ通信可否
     */
    private boolean isDataConnectionAvailable() {

        // Starts as available, so the call state is consulted only when both resource switches
        // allow it.
        boolean result = true;

        // Any nonzero value switches the call-state check off entirely.
        boolean isDisplaySupportCenterDefaultCallable = getResources()
                .getInteger(R.integer.support_center_default_callable) != 0;

        if (!isDisplaySupportCenterDefaultCallable) {
            // 通話状態判定が有効な場合
            boolean isCheckPhoneCallIdle = getResources().getInteger(
                    R.integer.phone_call_idle_check_enabled) != 0;

            if (isCheckPhoneCallIdle) {
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Only the idle state passes; a ringing or active call makes the start-up gate
                // show the exit dialog.
                result = manager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
            }
        }
        return result;
    }

    /**
     * 通信不可を通知するダイアログを表示<br>
     *
     */
    private void showDataConnectionNotAvailableDialog() {
        // 通信接続不可時のダイアログを表示する
        showFinishDialog(R.string.data_connection_not_available_title,
                R.string.data_connection_not_available_message);
    }

    /**
     * インターネット接続状態を返却<br>
     *
     * @param context
     * @return インターネット接続状態
     */
    private boolean isInternetConnectionAvailable(Context context) {

        // Reports no connection when the system has no active network at all.
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
            result = manager.getActiveNetworkInfo().isConnected();
        }
        return result;

    }

    /**
     * インターネット接続不可ダイアログを表示
     *
     */
    private void showInternetConnectionNotAvailableDialog() {
        // 通信接続が利用できない旨のダイアログを表示する

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.internet_connection_not_available_title);
        builder.setMessage(R.string.internet_connection_not_available_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, mRetryHandler);
        builder.setNegativeButton(R.string.no, mExitHandler);
        builder.setNeutralButton(R.string.preferences,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 設定ダイアログを表示
                        showPreferencesDialog(new AdditionalCallback() {

                            @Override
                            public void onPositiveButtonClicked() {
                                checkHttpConnection();
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                finish();
                            }
                        });
                    }
                });
        builder.setOnKeyListener( getDialogOnKeyListener() );
        builder.show();
    }

    /**
     * Shared by the retry button; dismisses first, then starts a fresh probe, which may show this
     * dialog again.
     */
    DialogInterface.OnClickListener mRetryHandler = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            checkHttpConnection();
        }
    };
    /**
     * Shared exit path for every dialog that ends the activity as a refusal.
     */
    DialogInterface.OnClickListener mExitHandler = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setResult( Activity.RESULT_CANCELED );
            finish();
        }
    };

    /**
     * プロキシ認証ダイアログ表示<br>
     *
     * @param origin
     */
    private void showProxyAuthenticateDialog(final ProxyProperties origin) {
        // The dialog is labelled with the proxy's host and port joined by a colon, so port 8080
        // appears as the host followed by :8080.
        ProxyServerAccountDialog dialog = new ProxyServerAccountDialog(this,
                String.format("%s:%d", origin.host, origin.port));
        dialog.setCallback(new ProxyServerAccountDialog.ICallback() {

            @Override
            public void onPositiveButtonClicked(DialogInterface dialog,
                                                int which, String userName, String password) {
                // Keeps the host, port and exclusion list of the proxy that returned 407, adds the
                // typed credentials, and replaces the application-wide proxy before probing again.
                ProxyProperties proxy = new ProxyProperties(origin.host,
                        origin.port, origin.exclusionList, userName, password);
                ((OruApplication) getApplication()).setProxyProperties(proxy);

                checkHttpConnection();
                dialog.dismiss();

            }

            @Override
            public void onNegativeButtonClicked(DialogInterface dialog,
                                                int which) {
                // Cancelling the credential prompt ends the activity the same way as declining.
                mExitHandler.onClick(dialog, which);
            }
        });
        dialog.show();
    }

    /**
     * アプリ終了ボタンのみをもつダイアログ<br>
     * <br>
     *
     * @param titleId
     * @param messageId
     */
    private void showFinishDialog(int titleId, int messageId) {


        // Non-cancelable, with finish as its only button, so the user's only way out is
        // RESULT_CANCELED.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.finish, mExitHandler);
        builder.setOnKeyListener( getDialogOnKeyListener() );
        builder.show();
    }

    /*
     * アプリ情報表示
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item opens InformationActivity; the item is then also passed on to the
        // base class.
        Intent intent = new Intent(getApplicationContext(),
                InformationActivity.class);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    private void setAccessibilityServiceAgentNotInstalledDialogConfirmNextPreference(boolean showAgentInstallDialog) {
        AppPreferences preferences = AppPreferences.read(this);
        // Rewrites the whole preferences record, copying the other fields from the stored one, so
        // only the install-prompt flag changes.
        AppPreferences.write(this, new AppPreferences(preferences.automaticProxySetting, preferences.proxyHost, preferences.proxyPort, preferences.uuid, showAgentInstallDialog));
    }

    private boolean getAccessibilityServiceAgentNotInstalledDialogConfirmNextPreference() {
        AppPreferences preferences = AppPreferences.read(this);
        // True means the agent-install dialog should still be shown when the agent is missing.
        return preferences.showAgentInstallDialog;
    }
}
