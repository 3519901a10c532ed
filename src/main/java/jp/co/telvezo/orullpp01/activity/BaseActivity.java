/*
 * Shared base for the app's screens. onCreate sets the orientation from a resource and installs a
 * custom action bar, and each lifecycle callback logs the subclass name. Helper methods give
 * subclasses common wiring for the abort and resume buttons, result codes, permission and
 * accessibility checks, and a user ID. Two flags route the back key through dispatchKeyEvent; by
 * default it opens the abort-confirmation dialog, whose OK path calls
 * onConfirmAbortCompleted(true) and then onConfirmAbortAccepted. Whether that dialog is showing is
 * kept in a flag guarded by a lock object, so another thread can block in waitForDialogClosed
 * until the dismiss listener clears the flag and notifies.
 */
package jp.co.telvezo.orullpp01.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

import jp.co.telvezo.android.OsVersion;
import jp.co.telvezo.oru.webapi.ServerConfig;
import jp.co.telvezo.orullpp01.AppPreferences;
import jp.co.telvezo.orullpp01.R;

/**
 * ベースアクティビティ<br>
 * 各アクティビティは本クラスを継承する<br>
 */
public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    /**
     * Custom result codes are offsets from RESULT_FIRST_USER, so they cannot collide with
     * RESULT_OK or RESULT_CANCELED: unexpected error is +1, out of memory is +2 and resource error
     * is +3.
     */
    public static final int RESULT_OUT_OF_MEMORY_ERROR = RESULT_FIRST_USER + 2;
    public static final int RESULT_UNEXPECTED_ERROR = RESULT_FIRST_USER + 1;
    public static final int RESULT_RESOURCE_ERROR = RESULT_FIRST_USER + 3;

    /**
     * 画面を作成
     * @param layoutResId レイアウトID
     * @param screenId 画面ID
     */
    public void setContentView(int layoutResId, int screenId){
        // The layout must be set before the lookup below, or the screen ID view could not be
        // found.
        setContentView(layoutResId);

        // Layouts without screenIdTextView, or where that view is not a TextView, are left as they
        // are; screenId is a string resource ID resolved with getString.
        View screenIdView = findViewById(R.id.screenIdTextView);
        if (screenIdView != null && screenIdView instanceof TextView) {
            ((TextView) screenIdView).setText(getString(screenId));
        }

    }

    /**
     * アクティビティ生成イベント<br>
     * ログ出力、スクリーンのオリエンテーション
     * @param savedInstanceState インスタンス保存情報
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // getLocalClassName makes the subclass name appear in each lifecycle log under this shared
        // tag.
        super.onCreate(savedInstanceState);
        Log.i(TAG, getLocalClassName() + ".onCreate");

        // 画面の向きはリソースから読み込む.
        setRequestedOrientation(getResources().getInteger(R.integer.orientation));

        // アクションモードをオーバーレイ表示する.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        // ActionBarを設定する.
        ActionBar actionBar = getActionBar();
        // Assumes the theme provides an action bar; if getActionBar() returned null, these calls
        // would throw NullPointerException.
        actionBar.setDisplayHomeAsUpEnabled(false);     // Activityレベルの階層表示
        actionBar.setDisplayShowTitleEnabled(false);    // Activityレベルのタイトル表示
        actionBar.setDisplayShowHomeEnabled(false);     // Home ボタンは非表示
        actionBar.setHomeButtonEnabled(false);          // Home ボタンは無効
        // The custom view is inflated with no parent, so the root layout parameters in its XML are
        // not applied.
        actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_top, null));
        // The custom view stays hidden until this display flag is set.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * アクティビティ開始イベント<br>
     * ログ出力
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, getLocalClassName() + ".onStart");
    }

    /**
     * アクティビティ再開イベント<br>
     * ログ出力
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v(TAG, getLocalClassName() + ".onRestart");
    }

    /**
     * アクティビティレジュームイベント<br>
     * ログ出力
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, getLocalClassName() + ".onResume");
    }

    /**
     * アクティビティ一時休止イベント<br>
     * ログ出力
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, getLocalClassName() + ".onPause");
    }

    /**
     * アクティビティ停止イベント<br>
     * ログ出力
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, getLocalClassName() + ".onStop");
    }

    /**
     * アクティビティ廃棄イベント<br>
     * ログ出力
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, getLocalClassName() + ".onDestroy");
    }

    /**
     * オプションメニュー生成イベント<br>
     * @param menu オプションメニュー
     * @return 常にtrue
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Subclasses that override this and call super get the same menu and overflow behaviour.
        getMenuInflater().inflate(R.menu.menu_list, menu);

        // Both items must exist to be hidden; if either one is missing from the menu, neither is
        // hidden.
        MenuItem itemVoip = menu.findItem(R.id.menuitem_voip);
        MenuItem itemMute = menu.findItem(R.id.menuitem_mute);

        // 未使用なために非表示とする
        if ((null != itemVoip) && (null != itemMute))
        {
            itemVoip.setVisible(false);  // VoIP
            itemMute.setVisible(false);  // .mute
        }

        // レイアウト完了後、オーバーフローメニューボタンの長押しを単押しと同じ動作にする.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener runs after every global layout pass, so the long-click handler is
                // attached again each time the layout changes.
                View decorView = getWindow().getDecorView();
                // The overflow button is found by its content description: the platform string
                // with this name is resolved, and every view whose content description matches it
                // is collected.
                int resID = Resources.getSystem().getIdentifier("action_menu_overflow_description", "string", "android");
                String overflowDescription = BaseActivity.this.getString(resID);
                final ArrayList<View> outViews = new ArrayList<View>();
                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                // If no view matches, for example when there is no overflow button, nothing is
                // changed.
                if (outViews.isEmpty()){
                    return;
                }
                // Only the first matching view gets the handler.
                outViews.get(0).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // クリックイベントの処理（単押し時の処理）をそのまま実行する
                        v.performClick();
                        // Returning true consumes the long click, so the default long-click
                        // handling does not also run.
                        return true;
                    }
                });
            }
        });
        return true;
    }

    /**
     * ウインドウフォーカス変更イベント<br>
     * 「読み込み中です」などのアニメーション開始/停止
     * @param hasFocus フォーカス有り/無しフラグ
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 「読み込み中です」などのアニメーション開始/停止
        ImageView processImage = (ImageView) findViewById(R.id.processImageView);
        if (processImage != null) {
            // The background is cast to AnimationDrawable, so a processImageView with any other
            // background type would throw ClassCastException. The animation runs only while the
            // window has focus.
            AnimationDrawable animationDrawable = (AnimationDrawable) processImage.getBackground();
            if (animationDrawable != null) {
                if (hasFocus) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                }
            }
        }

        // This correction runs only when OsVersion reports an OS older than Oreo.
        if (!OsVersion.isOreoOrNewer())
        {
            // アクションバーの最小高さを実際の高さ以下に補正する.
            {
                Resources res = Resources.getSystem();
                // The action bar view is found through the platform identifier named action_bar;
                // the code below assumes that view exists in this window.
                int actionBarId = res.getIdentifier("action_bar", "id", "android");
                View actionBar = findViewById(actionBarId);

                final int originalMinimumLineHeight = actionBar.getMinimumHeight();
                // Clamps the minimum height to the current laid-out height. For example, a minimum
                // of 56 with an actual height of 48 gives 48, a minimum of 40 with an actual
                // height of 48 keeps 40, and a negative minimum becomes 0.
                final int suitableMinimumLineHeight = (0 > originalMinimumLineHeight) ? 0 : Math.min(originalMinimumLineHeight, actionBar.getBottom() - actionBar.getTop());
                actionBar.setMinimumHeight(suitableMinimumLineHeight);
            }
        }
    }

    /**
     * 画面切り替えイベント<br>
     * 縦/横表示の変更時に発生する. ログ出力のみ
     * @param newConfig 画面の構成情報
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, getLocalClassName() + ".onConfigurationChanged");
    }

    //「戻る」キーの動作設定
    private boolean mIsSetBackKeyAsAbort = true;
    /**
     * Abort mode takes precedence and is on by default; task-move mode is checked only when abort
     * mode is off. When both are off, the back key gets the normal handling.
     */
    private boolean mIsSetBackKeyAsTaskMove = false;

    /**
     * キーイベント通知イベント<br>
     * dispatchメッセージをフックして「戻る」ボタンのタイミングで処理を実行
     * @param event キーイベント情報
     * @return true:このキーを処理し終わった、 false:他のViewへ受け渡す
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only the key-down of the back key is consumed; the matching key-up and every other key
        // still go to super.
        if (mIsSetBackKeyAsAbort)
        {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
            {
                //[戻る]ボタン
                showConfirmAbortDialog();
                return true;
            }
        }
        else if (mIsSetBackKeyAsTaskMove)
        {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
            {
                // Activity を backstack から 消さず にタスクの最後にとばす
                moveTaskToBack(true);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 終了確認ダイアログでOKが選択された時の処理<br>
     * onConfirmAbortCompleted(true) の後に呼ばれる
     */
    protected void onConfirmAbortAccepted() {
        // Default reaction to OK in the abort dialog; subclasses may override it to finish
        // differently.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 「中断」ボタンにイベントを登録する<br>
     * 押された場合は終了確認ダイアログを表示する
     */
    protected void setAbortButton() {

        // Does nothing if the current layout has no bt_suspend view.
        View bt_suspend = findViewById(R.id.bt_suspend);
        if (bt_suspend != null){
            bt_suspend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showConfirmAbortDialog();
                }
            });
        }
    }

    /**
     * 「再開」ボタンにイベントを登録する<br>
     * 押された場合は RESULT_CANCELED を格納してActivityを終了
     */
    protected void setResumeButton() {

        // Finishes with the same RESULT_CANCELED as an accepted abort, but without asking for
        // confirmation; does nothing if there is no bt_resume view.
        View bt_resume = findViewById(R.id.bt_resume);
        if (bt_resume != null){
            bt_resume.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * 「戻る」キーで画面遷移の制御を指定する
     * @param setBackKeyAsAbort 「中断」して終了/自動遷移止める  false:自動遷移を許可
     */
    protected void setBackKeyAsAbort(final boolean setBackKeyAsAbort){
        // With true, the back key opens the abort dialog; with false, the task-move flag decides.
        mIsSetBackKeyAsAbort = setBackKeyAsAbort;
    }

    /**
     * 「戻る」キーで画面遷移の制御を指定する
     * @param setBackKeyAsTaskMove 「タスク移動」を行う/自動遷移を止める  false:自動遷移を許可
     */
    protected void setBackKeyAsTaskMove(final boolean setBackKeyAsTaskMove){
        // Takes effect only while the abort flag is false.
        mIsSetBackKeyAsTaskMove = setBackKeyAsTaskMove;
    }

    /**
     * 終了確認ダイアログを表示する<br>
     * 処理結果は「onConfirmAbortCompleted」に通知され、
     * OKの場合はその後「onConfirmAbortAccepted」を呼び出す<br>
     */
    protected void showConfirmAbortDialog(){
        // On OK, the completion hook runs before onConfirmAbortAccepted, so a subclass can react
        // to the choice before the default setResult and finish.
        final DialogInterface.OnClickListener onClickListenerByOk = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onConfirmAbortCompleted(true);
                onConfirmAbortAccepted();
            }
        };
        final DialogInterface.OnClickListener onClickListenerByNg = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onConfirmAbortCompleted(false);
            }
        };
        // The dismiss listener also fires after a button press, so the flag is cleared however the
        // dialog closes, and notifyAll wakes every thread waiting in waitForDialogClosed.
        final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.v(TAG, "Dialog dismissed.");

                synchronized (mDialogVisibledLock) {
                    mDialogVisibled = false;
                    mDialogVisibledLock.notifyAll();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm);
        builder.setMessage(R.string.confirm_to_abort);
        // The shared key listener swallows the search key while the dialog is open.
        builder.setOnKeyListener(getDialogOnKeyListener());
        builder.setPositiveButton(R.string.yes, onClickListenerByOk);
        builder.setNegativeButton(R.string.no, onClickListenerByNg);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        Log.v(TAG, "Dialog shown.");

        // Each call builds a new dialog, so two calls show two dialogs, and the shared flag is
        // cleared when either one is dismissed.
        synchronized (mDialogVisibledLock) {
            mDialogVisibled = true;
        }
    }

    /**
     * ダイアログ終了を待つ.<br>
     * 本メソッドは「終了確認」ダイアログを表示している場合のみ機能する.<br>
     * ダイアログが表示されている場合、本メソッドはダイアログが終了するまで処理を中断する.<br>
     * @param timeout 処理を中断する最大のミリ秒数. 負の値を指定した場合、無限に中断する.
     *                ダイアログを表示していない場合はこの引数は無視される.
     * @return ダイアログを閉じるのを待った場合に
     * {@code true}、表示していなかった場合、時間内に閉じなかった場合、または待機中に割り込まれた場合に
     * {@code false}.
     */
    protected boolean waitForDialogClosed(final long timeout){
        // Returns false at once when no dialog is showing, whatever the timeout.
        synchronized (mDialogVisibledLock) {
            if (!mDialogVisibled) {
                return false;
            }

            try {
                // With a timeout of zero or more, there is a single wait, which can end early on a
                // notify or a spurious wakeup; the result then comes from the flag. Object.wait(0)
                // waits with no time limit.
                if (timeout >= 0) {
                    mDialogVisibledLock.wait(timeout);
                } else {
                    // With a negative timeout, it loops until the flag is cleared, so spurious
                    // wakeups are ignored.
                    while (mDialogVisibled) {
                        mDialogVisibledLock.wait();
                    }
                }
            } catch (final InterruptedException e) {
                Log.e(TAG, e.toString());
                return false;
            }

            // True only if the dialog has closed by the time the wait ends; false when the timeout
            // expires first.
            return !mDialogVisibled;
        }
    }

    /**
     * Written on the dialog's thread and read by waiting threads, so every access goes through
     * mDialogVisibledLock.
     */
    private boolean mDialogVisibled = false;
    private final Object mDialogVisibledLock = new Object();
    /**
     * Reads the flag under the lock so that a change made on another thread is seen.
     */
    protected boolean isDialogVisibled() {
        synchronized (mDialogVisibledLock) {
            return mDialogVisibled;
        }
    }

    /**
     * Consumes only the key-down of the search key; every other key returns false and is handled
     * by the dialog as usual.
     */
    private final DialogInterface.OnKeyListener mDialogOnKeyListener = new DialogInterface.OnKeyListener() {
        // Helper overload that decides by key code alone.
        private boolean onKey(final int keyCode) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                //[検索]ボタン処理無し
                return true;
            }
            return false;
        }

        @Override
        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (onKey(event.getKeyCode())) {
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Returns the same listener instance on every call.
     */
    protected DialogInterface.OnKeyListener getDialogOnKeyListener() {
        return mDialogOnKeyListener;
    }

    /**
     * 終了確認ダイアログの処理完了を通知する.<br>
     * @param discontinue 画面遷移に対して中断が選択された場合にtrueを渡される
     */
    protected void onConfirmAbortCompleted(final boolean discontinue) {
        //画面独自の処理があれば　overrideする
    }

    /**
     * WebAPIの接続コンフィグを取得する.
     * @return 接続先情報
     */
    protected ServerConfig getConfig() {
        // Builds a new config on each call from three string resources.
        final ServerConfig config = new ServerConfig(
                getString(R.string.webapi_hostname)
                , getString(R.string.webapi_service_id)
                , getString(R.string.webapi_service_company_code)
        );
        return config;
    }

    /**
     * {@code setResult} を呼び出した後、画面を終了する.<br>
     * 親画面には渡された{@code result}が通知される.
     * @param resultCode 親画面に渡す処理結果コード
     */
    protected void finishByResult(final int resultCode) {
        // setResult must come before finish so the caller receives this code.
        setResult(resultCode);
        finish();
    }

    /**
     * LayoutInflaterを取得する.
     * @return レイアウトインフレイター
     */
    protected LayoutInflater getLayoutInflator() {
        // Gets the inflater from the system service rather than through LayoutInflater.from.
        return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 指定したViewが存在しなかった場合(null)、例外を上げる。
     * @param id ViewのID
     * @return View
     */
    public View findViewByIdWithThrow(final int id) {
        View result = findViewById(id);
        if (result == null) {
            // The message shows the ID in decimal and in eight-digit hex; for example, ID 255
            // gives "findViewById(255(0x000000ff)) not found."
            throw new Resources.NotFoundException(String.format("findViewById(%d(0x%08x)) not found.", id, id));
        }
        return result;
    }

    /**
     * Wi-FiのMACアドレスを取得する
     * @return MACアドレス. 取得できない場合は空文字列
     */
    @SuppressWarnings("deprecation")
    private String getMacAddress() {
        // The WifiManager is taken from the application context, not from the activity.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String mac_id = wifiManager.getConnectionInfo().getMacAddress();
        // A null MAC address becomes an empty string, so callers receive either an address or "".
        return mac_id == null ? "" : mac_id;
    }

    /**
     * 現在のユーザーIDを取得する
     * <ul>
     * <li>MACアドレスが取得できる場合：「01:MACアドレス.」形式</li>
     * <li>MACアドレスが取得できない場合：「05:uuid.」形式</li>
     * </ul>
     * @return String
     */
    protected String getCurrentUserId() {
        // An empty string, or the fixed value 02:00:00:00:00:00, sends the code to the stored-UUID
        // path; any other value is used directly. For example, a MAC of aa:bb:cc:dd:ee:ff gives
        // "01:aa:bb:cc:dd:ee:ff." with a trailing period.
        String mac_id = getMacAddress();
        if (mac_id == null) {
            return "";
        } else if (mac_id.isEmpty() || mac_id.equals("02:00:00:00:00:00")) {
            // MACアドレスが取得できないため、保存済みのuuidを使用する
            final AppPreferences pref = AppPreferences.read(BaseActivity.this);
            String uuid = pref.uuid;
            // uuidが生成されていない場合新たに生成する
            if (null == uuid || uuid.isEmpty()) {
                uuid = generateUuid();
                AppPreferences.write(BaseActivity.this
                        , new AppPreferences(pref.automaticProxySetting, pref.proxyHost, pref.proxyPort, uuid, pref.showAgentInstallDialog));
            }
            // Gives "05:" followed by the UUID and a trailing period.
            return String.format("05:%s.", uuid);
        } else {
            // MACアドレスを使用する
            return String.format("01:%s.", mac_id);
        }
    }

    /**
     * IDを生成
     * @return 生成されたID
     */
    private String generateUuid() {
        // A random UUID in the standard 36-character form.
        return UUID.randomUUID().toString();
    }

    /**
     * オーバーフローメニューを閉じるメッセージを送信するメソッドです。
     */
    public void sendMenuCloseMessage() {
        // local Broadcaster
        Intent closeOverflowMenuIntent;
        closeOverflowMenuIntent = new Intent();
        // Local broadcasts reach only receivers registered with LocalBroadcastManager in this
        // process for the action "menu.CLOSE".
        closeOverflowMenuIntent.setAction("menu.CLOSE");	// Broadcast IntentのAction
        Log.i(TAG, "send menu.CLOSE ." );
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(closeOverflowMenuIntent);
    }

    /**
     * WindowOverlay許可を確認する.<br>
     * Android API 23未満では許可が不要なため、無条件でtrueを返す.<br>
     * @return WindowOverlay許可済みの場合(or API level23未満である場合)、true
     */
    protected boolean hasWindowOverlayPermission() {
        // Returns true before Marshmallow, as reported by OsVersion; otherwise it asks
        // Settings.canDrawOverlays.
        if (!OsVersion.isMarshmallowOrNewer()) {
            return true;
        }
        return Settings.canDrawOverlays(this);
    }

    /**
     * アクセシビリティサービスが、インストールされているかを判定する
     * @return true アクセシビリティサービスがインストールされている / false アクセシビリティサービスがインストールされていない
     */
    protected boolean isAccessibilityServiceAgentInstalled(){
        Intent intent = new Intent(getString(R.string.accessibility_service_agent_action));
        // The service is found by the intent action in the string resource; a null resolve result
        // means no installed service handles that action.
        ResolveInfo resolveService = getPackageManager().resolveService(intent, 0);
        if (null == resolveService) {
            // アクセシビリティサービスが存在しない
            return false;
        }
        return true;
    }

    /**
     * アクセシビリティサービスが、設定されているかを判定する
     * @return true アクセシビリティサービスが設定されている / false アクセシビリティサービスが設定されていない
     */
    protected boolean isAccessibilityServiceAgentEnabled(){
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        // アクセシビリティ設定情報を取得
        String enabledAccessibilityServices = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (null == enabledAccessibilityServices) {
            // 設定情報が取得できない場合は無効とする
            return false;
        }
        // A substring check, so any entry that contains the configured value counts as enabled.
        if (enabledAccessibilityServices.contains(getString(R.string.accessibility_service_agent_setting_value))) {
            // Remote Accessibility Service Agent が有効である場合は、accessibility_service_agent_setting_value の値が含まれる
            Log.i(TAG, "AccessibilityService Agent is enabled." );
            return true;
        }else{
            // 上記以外は無効
            Log.i(TAG, "AccessibilityService Agent is disabled." );
            return false;
        }
    }

    /**
     * 録音許可を確認する
     * @return 許可されている場合、true
     */
    protected boolean isGrantedRecordAudioPermission() {
        // Delegates to isGrantedPermission, so it is always true before Marshmallow.
        return isGrantedPermission(Manifest.permission.RECORD_AUDIO);
    }


    /**
     * ファイル書き込み許可判定
     * @return 許可されている場合、trueを返す
     */
    protected boolean isGrantedWriteExternalStoragePermission() {
        // Delegates to isGrantedPermission, so it is always true before Marshmallow.
        return isGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 許可判定
     * @return 許可されている場合、trueを返す
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected boolean isGrantedPermission(String permission) {
        // Runtime checks exist only from Marshmallow on; before it, this returns true without
        // asking.
        if (!OsVersion.isMarshmallowOrNewer()) {
            // Marshmallowより前のバージョンではインストール時に許可済み
            return true;
        }

        if(PackageManager.PERMISSION_GRANTED != checkSelfPermission(permission)) {
            // 許可が下りていない
            return false;
        }
        return true;
    }

    /**
     * service起動
     * @return 起動したサービスのComponentName
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected ComponentName startServiceOnSDKVersion(Intent intent) {
        // A service started with startForegroundService must call startForeground soon after
        // starting, or the system stops it.
        if (OsVersion.isOreoOrNewer()) {
            // 8.0 (API レベル 26) 以降はフォアグラウンドサービスとして起動する
            return startForegroundService(intent);
        }else{
            return startService(intent);
        }
    }
}
