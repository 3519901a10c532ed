/*
 * Builds the Intents that move the app between screens and services, and reads values back from
 * them, so that the extra keys stay private to this class. Most screen builders check the caller.
 * From an activity they target a dedicated activity. From a Service they target
 * SubControllerActivity with NEW_TASK and CLEAR_TOP plus a marker extra, which getMode later turns
 * back into a MODE constant. Reserve results, session state and operation logs travel as extras:
 * the setup and create methods write them and the matching get methods read them.
 */
package jp.co.telvezo.orullpp01;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.webapi.ReserveResult;
import jp.co.telvezo.orullpp01.activity.ConnectActivity;
import jp.co.telvezo.orullpp01.activity.EulaActivity;
import jp.co.telvezo.orullpp01.activity.ReconnectActivity;
import jp.co.telvezo.orullpp01.activity.RemoteSupportActivity;
import jp.co.telvezo.orullpp01.activity.RemoteSupportEulaViewActivity;
import jp.co.telvezo.orullpp01.activity.RemoteSupportInformationActivity;
import jp.co.telvezo.orullpp01.activity.RemoteSupportLicensesActivity;
import jp.co.telvezo.orullpp01.activity.ReserveActivity;
import jp.co.telvezo.orullpp01.activity.ResolveActivity;
import jp.co.telvezo.orullpp01.activity.SubControllerActivity;
import jp.co.telvezo.orullpp01.activity.ThankyouActivity;

/**
 * インテントを作成します。
 *
 */
public class IntentFactory {
    /** EXTRA Keys */
    private static final String EXTRA_KEY_RECONNECT = "retry";
    /**
     * These strings are the contract between the builders and the readers in this class. An intent
     * built earlier, for example a pending one, is only recognised while its key string stays the
     * same.
     */
    private static final String EXTRA_KEY_THANKYOU = "thankyou";
    private static final String EXTRA_KEY_REMOTE_SUPPORT = "remote_support";
    private static final String EXTRA_KEY_EULA = "eula";
    private static final String EXTRA_KEY_AUTO_RECONNECT = "auto_reconnect";
    private static final String EXTRA_KEY_INTERRUPT = "interrupt_view";
    private static final String EXTRA_KEY_INTERRUPTED = "interrupted_view";
    private static final String EXTRA_KEY_COOKIE = "Cookie";
    private static final String EXTRA_KEY_RECEIPT_NUMBER = "Number";
    private static final String EXTRA_KEY_HTML_CONTENT = "HtmlContent";
    private static final String EXTRA_KEY_SESSION_STATE = "SessionState";
    private static final String EXTRA_KEY_OPERATION_LOG = "OperationLog";
    private static final String EXTRA_KEY_CLEAR = "clear";
    private static final String EXTRA_KEY_STOP_INTERRUPTED_VIEW = "stop_interuppted_view";

    /** TAG */
    private static final String TAG = "IntentFactory";

    /** 遠隔支援 */
    public static final int MODE_REMOTE_SUPPORT = 4;
    
    /** 自動再接続モード */
    public static final int MODE_AUTO_RECONNECT = 6;

    /** EULA同意画面モード */
    public static final int MODE_EULA = 1;

    /** サンクス画面モード */
    public static final int MODE_THANKYOU = 2;

    /** 再接続モード */
    public static final int MODE_RECONNECT = 3;

    /** 不明モード */
    public static final int MODE_UNKNOWN = 0;

    /** 遠隔支援の提供領域の表示 */
    public static final int MODE_INTERRUPT = 7;

    /** 遠隔支援中に行われた操作の説明画面の表示 */
    public static final int MODE_INTERRUPT_SUPPORT = 8;

    /**
     * モードを取得します。
     * @param intent Intent
     * @return モード
     */
    public static int getMode(Intent intent) {
        // The checks run in a fixed order and the first hit wins. An intent holding both "retry"
        // and "eula" gives MODE_RECONNECT (3), not MODE_EULA (1). Only the key's presence is
        // tested, so a marker stored as false still counts. A null intent throws
        // NullPointerException.
        if (intent.hasExtra(EXTRA_KEY_RECONNECT)) {
            return MODE_RECONNECT;
        }

        if (intent.hasExtra(EXTRA_KEY_THANKYOU)) {
            return MODE_THANKYOU;
        }

        if (intent.hasExtra(EXTRA_KEY_REMOTE_SUPPORT)) {
            return MODE_REMOTE_SUPPORT;
        }

        if (intent.hasExtra(EXTRA_KEY_AUTO_RECONNECT)) {
            return MODE_AUTO_RECONNECT;
        }

        if (intent.hasExtra(EXTRA_KEY_INTERRUPT)) {
            return MODE_INTERRUPT;
        }

        if (intent.hasExtra(EXTRA_KEY_INTERRUPTED)) {
            return MODE_INTERRUPT_SUPPORT;
        }

        // EULA is tested last, so it only decides the mode when no other marker is present.
        if (intent.hasExtra(EXTRA_KEY_EULA)) {
            return MODE_EULA;
        }

        // Intents with no marker, such as those from createResumeIntent, createEulaIntent or
        // createReserveIntent, end up here.
        return MODE_UNKNOWN;
    }

    /**
     * EULA同意を表示するインテントを作成します。
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createEulaIntent(Context context) {
        return new Intent(context, EulaActivity.class);
    }

    /**
     * 予約を表示するインテントを作成します。
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createReserveIntent(Context context) {
        return new Intent(context, ReserveActivity.class);
    }

    /**
     * インテントに予約結果をセットアップします。
     * @param intent インテント
     * @param cookie HTTPクッキー（ASP.）の値
     * @param number 受付番号
     * @param htmlContent 受付完了画面
     */
    public static void setupReserveResultIntent(Intent intent,
            String cookie, String number, String htmlContent) {

        // Writes the three values under the keys that getReserveResult and
        // createResolveIntent(Context, Intent) read back.
        intent.putExtra(EXTRA_KEY_COOKIE, cookie);
        intent.putExtra(EXTRA_KEY_RECEIPT_NUMBER, number);
        intent.putExtra(EXTRA_KEY_HTML_CONTENT, htmlContent);
    }


    /**
     * 支援要求を表示するインテントを作成します。
     * @param context コンテキスト
     * @param cookie HTTPクッキー（ASP.）の値
     * @param number 受付番号
     * @param htmlContent 受付完了画面
     * @return インテント
     */
    public static Intent createResolveIntent(Context context,
            String cookie, String number, String htmlContent) {

        Intent i = new Intent(context, ResolveActivity.class);
        setupReserveResultIntent(i, cookie, number, htmlContent);

        return i;
    }

    /**
     * インテント（予約結果）を使用して支援要求を表示するインテントを作成します。
     * @param context コンテキスト
     * @param intent インテント（予約結果）
     * @return インテント
     */
    public static Intent createResolveIntent(Context context, Intent intent) {
        // Copies only the three reserve-result extras into a fresh ResolveActivity intent; any
        // other extras on the source are not carried over.
        return createResolveIntent(context
                , intent.getStringExtra(EXTRA_KEY_COOKIE)
                , intent.getStringExtra(EXTRA_KEY_RECEIPT_NUMBER)
                , intent.getStringExtra(EXTRA_KEY_HTML_CONTENT));
    }

    /**
     * インテントにEULA同意を表示するフラグをセットします。
     * @param intent インテント
     */
    public static void setupEulaIntent(Intent intent) {
        // The stored value is true, but getMode only tests for the key, so removeEulaIntent is how
        // the mode is cleared.
        intent.putExtra(EXTRA_KEY_EULA, true);
    }

    /**
     * EULA同意を表示するフラグを取り除きます。
     * @param intent インテント
     */
    public static void removeEulaIntent(Intent intent) {
        intent.removeExtra(EXTRA_KEY_EULA);
    }


    /**
     * インテントに解決状態をセットアップします。
     * @param intent インテント
     * @param sessionState セッション状態
     */
    public static void setupResolveResultIntent(Intent intent, SessionState sessionState) {

        // Uses the same key as createAutoReconnectIntent and createReconnectIntent, so
        // getSessionState reads the state from any of them.
        intent.putExtra(EXTRA_KEY_SESSION_STATE, sessionState);
    }


    /**
     * インテントに操作ログをセットアップします。
     * @param intent インテント
     * @param operationLog 操作ログ
     */
    public static void setupResolveResultIntent(Intent intent, String[] operationLog) {

        // Overloaded by parameter type: the String[] goes under the operation-log key that
        // getOperationLog reads.
        intent.putExtra(EXTRA_KEY_OPERATION_LOG, operationLog);
    }

    /**
     * ユーザー同意画面への起動インテントを作ります。
     * @param context コンテキスト
     * @param intent インテント
     * @return インテント（ユーザー同意画面への起動インテント）
     */
    public static Intent createConnectIntent(Context context, Intent intent) {
        // Only the session state moves over to ConnectActivity; if the source has none, null is
        // put under the key.
        SessionState sessionState = getSessionState(intent);

        Intent i = new Intent(context, ConnectActivity.class);
        setupResolveResultIntent(i, sessionState);

        return i;
    }

    /**
     * 遠隔支援インテントを作ります。
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createRemoteSupportIntent(Context context) {
        Intent i = null;

        // Starting an activity from a Service needs NEW_TASK, which createSubControllerIntent
        // adds; from an activity, RemoteSupportActivity is started directly and no marker is set.
        if (isService(context)) {
            i = createSubControllerIntent(context);
            i.putExtra(EXTRA_KEY_REMOTE_SUPPORT, true);
        }
        else {
            i = new Intent(context, RemoteSupportActivity.class);
        }

        return i;
    }

    /**
     * 免責事項の表示画面のインテントを作ります。
     * @param context コンテキスト
     * @param interrupted 遠隔支援中か否か
     * @return インテント
     */
    public static Intent createRemoteSupportInformationIntent(Context context, boolean interrupted) {
        Intent intent = new Intent(context, RemoteSupportInformationActivity.class);

        // Only true adds the key. Then getMode returns MODE_INTERRUPT_SUPPORT (8); otherwise the
        // intent has no marker and gives MODE_UNKNOWN.
        if (interrupted) {
            intent.putExtra(EXTRA_KEY_INTERRUPTED, true);
        }

        return intent;
    }

    /**
     * EULA同意の表示画面のインテントを作ります。
     * @param context コンテキスト
     * @param interrupted 遠隔支援中か否か
     * @return インテント
     */
    public static Intent createRemoteSupportEulaViewIntent(Context context, boolean interrupted) {
        Intent intent = new Intent(context, RemoteSupportEulaViewActivity.class);

        // Same rule as the information screen: true gives MODE_INTERRUPT_SUPPORT (8).
        if (interrupted) {
            intent.putExtra(EXTRA_KEY_INTERRUPTED, true);
        }

        return intent;
    }

    /**
     * OSSライセンスの表示画面のインテントを作ります。
     * @param context コンテキスト
     * @param interrupted 遠隔支援中か否か
     * @return インテント
     */
    public static Intent createRemoteSupportLicensesIntent(Context context, boolean interrupted) {
        Intent intent = new Intent(context, RemoteSupportLicensesActivity.class);

        // Same rule again for the licenses screen.
        if (interrupted) {
            intent.putExtra(EXTRA_KEY_INTERRUPTED, true);
        }

        return intent;
    }

    /**
     * 再接続インテントを作ります。
     * @param context コンテキスト
     * @param sessionState セッション状態
     * @param newTask 新しいタスクとして起動するフラグを付与するか否か
     * @return インテント
     */
    public static Intent createAutoReconnectIntent(Context context, SessionState sessionState, boolean newTask) {
        Intent intent = new Intent(context, SubControllerActivity.class);

        if (newTask) {
            // setFlags replaces any flags already present instead of adding to them. Callers
            // outside an activity need newTask true, since an activity start from such a context
            // requires NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The auto-reconnect marker is set whatever the caller, so getMode returns
        // MODE_AUTO_RECONNECT (6) here, unless the intent also gets "retry", "thankyou" or
        // "remote_support", which are checked first.
        intent.putExtra(EXTRA_KEY_AUTO_RECONNECT, true);
        intent.putExtra(EXTRA_KEY_SESSION_STATE, sessionState);

        return intent;
    }

    /**
     * 遠隔制御中断画面のインテントを作ります。
     * @param context コンテキスト
     * @param interrupt 中断するか否か
     * @return インテント
     */
    public static Intent createRemoteControlInterruptIntent(Context context, boolean interrupt) {
        Intent intent = null;

        // Unlike the other service branches, no marker is added inside; the interrupt choice below
        // sets the marker for both targets.
        if (isService(context)) {
            intent = createSubControllerIntent(context);
        }
        else {
            intent = new Intent(context, RemoteSupportActivity.class);
        }

        // true gives MODE_INTERRUPT (7), which isRemoteControlInterrupted tests; false gives
        // MODE_INTERRUPT_SUPPORT (8), which isRemoteControlInterruptedWait tests.
        if (interrupt) {
            intent.putExtra(EXTRA_KEY_INTERRUPT, true);
        }
        else {
            intent.putExtra(EXTRA_KEY_INTERRUPTED, true);
        }

        return intent;
    }

    /**
     * サンクスインテントを作ります。
     * @param context コンテキスト
     * @param operationLog 操作ログ
     * @return インテント
     */
    public static Intent createThankyouIntent(Context context, String[] operationLog) {
        Intent intent = null;
        if (isService(context)) {
            intent = createSubControllerIntent(context);
            intent.putExtra(EXTRA_KEY_THANKYOU, true);
        }
        else {
            intent = new Intent(context, ThankyouActivity.class);
        }

        // The action, category and log are set for both targets; the log lets
        // createThankyouIntent(Context, Intent) rebuild the intent later.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(EXTRA_KEY_OPERATION_LOG, operationLog);

        return intent;
    }

    /**
     * インテント（サンクス画面へのインテント）を使用して
     * サンクスインテントを作り直します。
     * @param context コンテキスト
     * @param intent インテント（サンクス画面へのインテント）
     * @return インテント
     */
    public static Intent createThankyouIntent(Context context, Intent intent) {
        // getOperationLog returns null for a null intent or a missing log, so the rebuilt intent
        // then carries a null log.
        return createThankyouIntent(context, getOperationLog(intent));
    }

    /**
     * 再接続インテントを作ります。
     * @param context コンテキスト
     * @param sessionState セッション状態
     * @return インテント
     */
    public static Intent createReconnectIntent(Context context, SessionState sessionState) {
        Intent intent = null;
        if (isService(context)) {
            intent = createSubControllerIntent(context);
            intent.putExtra(EXTRA_KEY_RECONNECT, true);
        }
        else {
            intent = new Intent(context, ReconnectActivity.class);
        }
        // The session state goes on both paths; only the Service path gets "retry", which makes
        // getMode return MODE_RECONNECT (3).
        intent.putExtra(EXTRA_KEY_SESSION_STATE, sessionState);

        return intent;
    }

    /**
     * 再接続インテントを作ります。
     * @param context コンテキスト
     * @param sessionState セッション状態
     * @param operationLog 操作ログ
     * @return インテント
     */
    public static Intent createReconnectIntent(Context context, SessionState sessionState, String[] operationLog) {
        Intent intent = null;
        if (isService(context)) {
            intent = createSubControllerIntent(context);
            intent.putExtra(EXTRA_KEY_RECONNECT, true);
        }
        else {
            intent = new Intent(context, ReconnectActivity.class);
        }
        // Same as the two-argument overload, plus the operation log for the rebuild in
        // createReconnectIntent(Context, Intent).
        intent.putExtra(EXTRA_KEY_OPERATION_LOG, operationLog);
        intent.putExtra(EXTRA_KEY_SESSION_STATE, sessionState);

        return intent;
    }

    /**
     * インテント（再接続画面へのインテント）を使用して
     * 再接続インテントを作り直します。
     * @param context コンテキスト
     * @param intent インテント（再接続画面へのインテント）
     * @return インテント
     */
    public static Intent createReconnectIntent(Context context, Intent intent) {
        // getOperationLog returns null for a null intent, but getSessionState reads the intent
        // directly, so a null intent throws NullPointerException here.
        return createReconnectIntent(context, getSessionState(intent), getOperationLog(intent));
    }

    /**
     * 再開インテントを作ります。
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createResumeIntent(Context context) {
        // Has no mode marker and no flags, so getMode on it returns MODE_UNKNOWN.
        Intent intent = new Intent(context, SubControllerActivity.class);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        return intent;
    }

    /**
     * サブコントローラインテントを作ります。
     * @param context コンテキスト
     * @return インテント
     */
    private static Intent createSubControllerIntent(Context context) {
        Intent intent = new Intent(context, SubControllerActivity.class);

        // Flags are added only when the context is a Service; each caller in this class reaches
        // this method only after that same check.
        if (isService(context)) {
            addFlagsForService(intent);
        }

        return intent;
    }

    /**
     * Contextがサービスか否か判定します。
     * @param context コンテキスト
     * @return サービスか否か
     */
    private static boolean isService(Context context) {
        // Any Service subclass counts, FloatingIconViewService included; activities and other
        // contexts do not.
        if (context instanceof Service) {
            return true;
        }

        return false;
    }

    /**
     * サービス起動用のフラグを付与します。
     * @param intent インテント
     */
    private static void addFlagsForService(Intent intent) {
        // NEW_TASK allows an activity start from a Service. With CLEAR_TOP, if
        // SubControllerActivity is already in the task, the activities above it are closed and it
        // receives the intent instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * インテント（予約要求の結果）から予約結果を取得します。
     * @param intent インテント（予約要求の結果）
     * @return 予約結果
     */
    public static ReserveResult getReserveResult(Intent intent) {

        // Reads the keys written by setupReserveResultIntent; any missing key becomes null in the
        // result.
        String cookie = intent.getStringExtra(EXTRA_KEY_COOKIE);
        String number = intent.getStringExtra(EXTRA_KEY_RECEIPT_NUMBER);
        String htmlContent = intent.getStringExtra(EXTRA_KEY_HTML_CONTENT);

        ReserveResult result = new ReserveResult(cookie, number, htmlContent);

        return result;
    }

    /**
     * インテント（支援要求の結果）から解決状態を取得します。
     * @param intent インテント（支援要求の結果）
     * @return 解決状態
     */
    public static SessionState getSessionState(Intent intent) {

        // Returns null when the key is missing; the cast throws ClassCastException if the extra
        // holds another type.
        return (SessionState)intent.getSerializableExtra(EXTRA_KEY_SESSION_STATE);
    }

    /**
     * 遠隔支援が中断されたか否か判定します。
     * @param intent インテント
     * @return 遠隔支援が中断されたか否か
     */
    public static boolean isRemoteControlInterrupted(Intent intent) {
        // Goes through getMode, so a marker checked earlier, such as "retry", on the same intent
        // hides the interrupt marker and gives false.
        if (getMode(intent) == MODE_INTERRUPT) {
            return true;
        }

        return false;
    }

    /**
     * 遠隔支援中の画面を表示しているか否か判定します。
     * @param intent インテント
     * @return 遠隔支援中の画面を表示しているか否か
     */
    public static boolean isRemoteControlInterruptedWait(Intent intent) {
        // Same priority rule: "interrupt_view" is checked before "interrupted_view", so an intent
        // with both gives false here.
        if (getMode(intent) == MODE_INTERRUPT_SUPPORT) {
            return true;
        }

        return false;
    }

    /**
     * インテント（再接続／感謝のメッセージ表示画面）から
     * 操作ログを取得します。
     * @param intent インテント（再接続／感謝のメッセージ表示画面）
     * @return 操作ログ
     */
    public static String[] getOperationLog(Intent intent) {
        // A null intent yields null rather than an exception, just as an intent without a log
        // does.
        String[] operationLog = null;
        if (intent != null) {
            operationLog = intent.getStringArrayExtra(EXTRA_KEY_OPERATION_LOG);
        }

        return operationLog;
    }

    /**
     * アプリケーションのクリアインテントを作成します。
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createClearIntent(Context context) {
        // Targets OruService with the clear flag that isClearIntent reads.
        Intent intent = new Intent(context, OruService.class);
        intent.putExtra(EXTRA_KEY_CLEAR, true);

        return intent;
    }

    /**
     * クリアインテントか否か判定します。
     * @param intent インテント
     * @return クリアインテントか否か
     */
    public static boolean isClearIntent(Intent intent) {
        if (intent != null) {
            // Unlike the markers in getMode, this reads the boolean value, so a clear flag stored
            // as false does not count; a null intent is logged and gives false.
            return intent.getBooleanExtra(EXTRA_KEY_CLEAR, false);
        }
        else {
            Log.e(TAG, "isClearIntent() intent is null.");
        }

        return false;
    }

    /**
     * 遠隔制御が中断された画面を終了するインテントを作成します。
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createStopInterruptedViewIntent(Context context) {
        // Sent to FloatingIconViewService, whose onStartCommand tests it with
        // isStopInterupptedViewIntent and then stops the service.
        Intent intent = new Intent(context, FloatingIconViewService.class);
        intent.putExtra(EXTRA_KEY_STOP_INTERRUPTED_VIEW, true);

        return intent;
    }

    /**
     * 遠隔制御が中断された画面を終了するインテントか否か判定します。
     * @param intent インテント
     * @return 終了するインテントか否か
     */
    public static boolean isStopInterupptedViewIntent(Intent intent) {
        if (intent != null) {
            // Reads the boolean value, with false when absent. A null intent is logged and gives
            // false; Android passes null to onStartCommand when it restarts a sticky service.
            return intent.getBooleanExtra(EXTRA_KEY_STOP_INTERRUPTED_VIEW, false);
        }
        else {
            Log.e(TAG, "isStopInterupptedViewIntent() intent is null.");
        }

        return false;
    }
}
