/*
 * Shows the reservation's receipt number while a bound resolver service looks for an operator
 * endpoint, then returns that endpoint to the caller as this activity's result. onCreate starts a
 * ServiceClient, and onServiceConnected posts a task to the main handler that stores the binder in
 * the static mService, calls start with mCallback and performs any hide that onResume had to
 * defer. mCallback.onSucceeded either posts mConnectTask at once or parks the endpoint in
 * mPendingEndPoint while a dialog is visible, and onConfirmAbortCompleted later releases it or
 * cancels. When calling is allowed, the screen also offers a confirm-then-dial flow to a support
 * number whose resource defaults can be overridden by key=value lines in the reservation's HTML.
 * onFailed resumes the service and shows a non-cancelable error dialog whose only button cancels
 * the activity.
 */
package jp.co.telvezo.orullpp01.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.service.IResolverView;
import jp.co.telvezo.oru.service.IResolverViewCallback;
import jp.co.telvezo.oru.service.ResolverViewParam;
import jp.co.telvezo.oru.util.ViewHelper;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;
import jp.co.telvezo.oru.webapi.ReserveResult;
import jp.co.telvezo.orullpp01.CheckTargetDevice;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.orullpp01.ReceiptNumberViewService;
import jp.co.telvezo.orullpp01.dialog.ProxyServerAccountDialog;
import jp.co.telvezo.utils.ServiceClient;

/**
 * Implementing ServiceClient.ICallback makes this activity the receiver of onServiceConnected and
 * onServiceDisconnected for the ReceiptNumberViewService client.
 */
public class ResolveActivity extends ResolveBaseActivity implements ServiceClient.ICallback {

	private static final String TAG = "ResolveActivity";

	private AudioManager mAudioManager = null;
	private TelephonyManager mTelephonyManager = null;

	// 予約情報
	private ReserveResult mReserveResult = null;
	// 電話番号(内部形式)
	private String mPhoneNumber = null;

	// 表示用電話番号
	private String mDisplayPhoneNumber = null;

	// 表示用の営業時間
	private String mDisplayBusinessHours = null;
	// スピーカーフォン使用チェックボックスのデフォルト値
	private boolean mUsesSpeackerPhoneDefaultChecked = false;
	// コール可否
	private boolean mCallbable = true;

	// コール用インテント
	private Intent mCallIntent = null;
	// コール確認ダイアログ
	private Dialog mConfirmToCallDialog = null;
	// コール不可ダイアログ
	private Dialog mCannotCallDialog = null;

	// スピーカーフォン使用チェックボックス
	private CheckBox mUsesSpeakerphoneCheckBox = null;

	/**
	 * Created on the thread that constructs the activity, so runnables posted here, such as
	 * mConnectTask and the binder setup, run on the UI thread even when the posting callback came
	 * from another thread.
	 */
	private final Handler mHandler = new Handler();

	// エンドポイント排他用のロック
	private final Object mEndPointLock = new Object();
	// 決定したエンドポイント(リソルバー用)
	private OperatorEndPoint mEndPoint = null;
	// 保留中のエンドポイント
	private OperatorEndPoint mPendingEndPoint = null;

	// 保留中の隠す処理
	private boolean mHideIsPending = false;

	/**
	 * Receives the outcome of the abort confirmation. If the user declined to abort, an endpoint
	 * that arrived while the dialog was visible is promoted and delivered now, so a success
	 * reported during the dialog is not lost.
	 */
	@Override
	protected void onConfirmAbortCompleted(boolean aborted){
		if (aborted){
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			// Same lock as mCallback.onSucceeded, which can run off the UI thread, so an endpoint
			// cannot be parked and consumed at the same moment.
			synchronized(mEndPointLock){
				if (mPendingEndPoint != null){
					mEndPoint = mPendingEndPoint;
					mPendingEndPoint = null;
					mHandler.post(mConnectTask);
				}
			}
		}
	}

	/**
	 * Shared by the error dialog's OK button and by declining proxy credentials: both end the
	 * activity with RESULT_CANCELED and then notify onConfirmAbortAccepted.
	 */
	private final DialogInterface.OnClickListener mNegativeHandler = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onConfirmAbortCompleted(true);
			onConfirmAbortAccepted();
		}
	};

	/**
	 * Handed to the service in start(); its methods can run off the UI thread, which is why
	 * results go through mHandler or runOnUiThread.
	 */
	private final IResolverViewCallback mCallback = new IResolverViewCallback.Stub() {

		@Override
		public void onSucceeded(String address, int port, boolean usesRelay, String sessionId) throws RemoteException {
			Log.v(TAG, "onSucceeded");
			synchronized(mEndPointLock){
				// For example, if the abort dialog is showing when this arrives, the endpoint
				// waits in mPendingEndPoint until onConfirmAbortCompleted(false) posts
				// mConnectTask.
				OperatorEndPoint endPoint = new OperatorEndPoint(address, port, usesRelay, sessionId);
				// ダイアログ表示中か判定
				if (isDialogVisibled()){
					mPendingEndPoint = endPoint;
				} else {
					mEndPoint = endPoint;
					mHandler.post(mConnectTask);
				}
			}
		}

		@Override
		public void onFailed() throws RemoteException {
			Log.v(TAG, "onFailed");
			// 失敗したので再開する
			if (mService != null){
				// The service is resumed before reporting, and onPollingTimeout then shows the
				// error dialog on the handler's thread.
				try {
					mService.resume();
				} catch(RemoteException e){
					Log.e(TAG, e.toString());
				}
			}
			onPollingTimeout();
		}

		@Override
		public void onRequiredProxyAuthetication() throws RemoteException {
			runOnUiThread(new Runnable(){
				public void run(){
					final OruApplication app = (OruApplication)getApplication();
					final ProxyProperties origin = app.getProxyProperties();
					// The dialog is labelled with the current proxy as "host:port", taken from the
					// application's proxy settings.
					final ProxyServerAccountDialog dialog = new ProxyServerAccountDialog(ResolveActivity.this, String.format("%s:%d", origin.host, origin.port));
					dialog.setCallback(new ProxyServerAccountDialog.ICallback() {
						@Override
						public void onPositiveButtonClicked(DialogInterface dlg, int which, String user, String password){
							// 認証情報付きのプロキシ設定を保存
							app.setProxyProperties(new ProxyProperties(origin.host, origin.port, origin.exclusionList, user, password));
							// サービスを起動した状態でリソルバーを停止
							mServiceClient.startService();
							// The resolver is stopped through the current mService while the old
							// client's service is started, and only then is that service stopped
							// and a fresh client built.
							stop();
							// サービス停止
							mServiceClient.stopService();
							// 新しい設定でサービスを再生成して開始
							mServiceClient = new ServiceClient(ResolveActivity.this, ReceiptNumberViewService.class, ResolveActivity.this);
							// When the new client connects, onServiceConnected runs start() again
							// with mCallback, so resolving resumes with the proxy settings just
							// saved on the application.
							mServiceClient.startService();
							dlg.dismiss();
						}
						// Refusing to give credentials ends the screen exactly as the error
						// dialog's OK does.
						@Override
						public void onNegativeButtonClicked(DialogInterface dlg, int which){
							// やめることにしたのでキャンセルと同じ
							mNegativeHandler.onClick(dlg, which);
						}
					});
					dialog.show();
				}
			});
		}
		@Override
		public void onUnresolvedProxyHost(){
			// TODO: 実装する
			runOnUiThread(new Runnable(){
				public void run(){
					final AlertDialog.Builder builder = new AlertDialog.Builder(ResolveActivity.this);
					builder.setTitle("test dialog");
					builder.setMessage("onUnresolvedProxyHost()");
					builder.show();
				}
			});
		}
	};

	/**
	 * Wraps mEndPoint in a SessionState, stores it in the intent that launched this activity, and
	 * returns that same intent with RESULT_OK.
	 */
	private final Runnable mConnectTask = new Runnable() {
		@Override
		public void run() {
			// リソルバーからの接続情報でSessionStateを作成
			final Intent intent = getIntent();
			IntentFactory.setupResolveResultIntent(intent, new SessionState(mEndPoint));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Replaced in the proxy-authentication path, so onDestroy acts on whichever client is current
	 * at that time.
	 */
	private ServiceClient mServiceClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// 対象端末であるかチェック
		if (!CheckTargetDevice.isTargetDevice()){
			finish();
		}

		// クライアント生成と開始
		mServiceClient = new ServiceClient(this, ReceiptNumberViewService.class, this);
		// Starting the client eventually leads to onServiceConnected, which begins resolving.
		mServiceClient.startService();

		try {
			// Resource defaults are loaded first so that parseAndroidExtraOption, called from
			// setCallbleContentView, can override them. mCallbable comes only from resources and
			// selects the layout.
			setDefaultAndroidExtraOption();
			// インテントから受付情報を取り込む
			mReserveResult = IntentFactory.getReserveResult(getIntent());

			// コール可と判定された場合
			if (mCallbable){
				// レイアウト生成
				setCallbleContentView();
			} else {
				// レイアウト生成
				setContentView(R.layout.resolve_no_call, R.string.screen_id_resolve);
			}

			// 受付番号セット
			setReceiptNumber(mReserveResult.receiptNumber);

			// 中止ボタンのハンドラーをセット
			setAbortButton();
		} catch (Resources.NotFoundException e){
			// リソースがないため例外発生
			Log.e(TAG, e.toString());
			// Each failure ends the screen with a result code instead of crashing.
			// validatePhoneNumberForMobile throws InternalError, so a bad phone_number such as a
			// 9-digit value yields RESULT_UNEXPECTED_ERROR. A null htmlContent makes StringReader
			// throw and lands in the generic catch.
			finishByResult(RESULT_RESOURCE_ERROR);
		} catch (OutOfMemoryError e){
			Log.e(TAG, e.toString());
			finishByResult(RESULT_OUT_OF_MEMORY_ERROR);
		} catch (InternalError e){
			Log.e(TAG, e.toString());
			finishByResult(RESULT_UNEXPECTED_ERROR);
		} catch (Exception e){
			Log.e(TAG, e.toString());
			finishByResult(RESULT_UNEXPECTED_ERROR);
		}
	}

	@Override
	public void onDestroy(){
		Log.d(TAG, "onDestroy");
		// A non-zero value means the activity is being destroyed for a configuration change such
		// as rotation. In that case only the callback and the binding are dropped, leaving the
		// resolver running for the recreated activity; otherwise the resolver and its service are
		// stopped.
		super.onDestroy();

		// 画面回転時以外はサービス停止
		if (getChangingConfigurations() != 0){
			// 停止せず、リスナーの解除のみ
			unregister();
			// 画面回転のためサービス接続解除のみ行う
			mServiceClient.unbindService();
		} else {
			// 停止し、サービス接続解除
			stop();
			// サービス接続解除
			mServiceClient.stopService();
		}

		// メニュー終了の通知を送る
		sendMenuCloseMessage();
	}

	@Override
	public void onPause(){
		Log.d(TAG, "onPause");

		// コール処理不要以外の場合
		if (mCallbable){
			// 表示されていればクローズ
			if (mConfirmToCallDialog != null && mConfirmToCallDialog.isShowing()){
				// Both dialogs exist only when setCallbleContentView has run, hence the mCallbable
				// guard and the null checks. Dismissing them here keeps them from staying attached
				// once the screen is left.
				mConfirmToCallDialog.dismiss();
			}
			// 表示されていれば取り消し
			if (mCannotCallDialog != null && mCannotCallDialog.isShowing()){
				mCannotCallDialog.dismiss();
			}
		}

		// The base onPause may show the resolver overlay, unless an information, license or EULA
		// screen is opening.
		super.onPause();
	}

	@Override
	public void onResume(){
		Log.d(TAG, "onResume");
		super.onResume();

		// super.onResume has already tried hide(). A false result means mService is not bound yet,
		// so the hide is deferred until onServiceConnected.
		if (!isFinishing()){
			// 隠す処理が無効ならば
			if (!hide()){
				// 保留にしてサービス接続後に隠す
				mHideIsPending = true;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		Log.v(TAG, String.format("onWindowFocusChanged(%s)", String.valueOf(hasFocus)));
	}

	// コール可能か判定
	private boolean callable(){
		// Idleか判定
		return mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
	}

	// コールボタンのクリックリスナーをセット
	private void setCallButton(){
		// コールボタン参照取得
		final Button call = (Button)findViewByIdWithThrow(R.id.bt_call);
		// クリックリスナー
		call.setOnClickListener(new View.OnClickListener(){
			// Calling is allowed only when the phone reports CALL_STATE_IDLE; during a ringing or
			// active call the cannot-call dialog appears instead. The checkbox is reset before
			// every show, so an earlier choice is not carried over.
			@Override
			public void onClick(View view) {
				// コール可能であればダイアログ表示
				if (callable()){
					// スピーカーフォン使用チェックボックスを設定のデフォルトに
					mUsesSpeakerphoneCheckBox.setChecked(mUsesSpeackerPhoneDefaultChecked);
					// コール前に確認ダイアログを表示する
					mConfirmToCallDialog.show();
				} else {
					// コール不可ダイアログ表示
					mCannotCallDialog.show();
				}
			}
		});
	}

	/**
	 * Keeps the checkbox in a field that the positive button and setCallButton read later. It must
	 * run after mDisplayPhoneNumber is set, as it is in setCallbleContentView.
	 */
	private Dialog createConfirmToCallDialog(){
		// ダイアログのレイアウト生成
		final View layout = getLayoutInflator().inflate(R.layout.confirm_to_call_dialog, null);
		// スピーカーフォン使用チェックボックス参照取得
		mUsesSpeakerphoneCheckBox = (CheckBox)ViewHelper.findViewByIdWithThrow(layout, R.id.uses_speakerphone);
		// 表示用電話番号設定
		((TextView)ViewHelper.findViewByIdWithThrow(layout, R.id.display_phone_number_text_view)).setText(mDisplayPhoneNumber);
		// ビルダー生成
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// コンテンツ設定
		builder.setView(layout);
		// タイトル
		builder.setTitle(R.string.confirm);
		// メッセージ
		builder.setMessage(R.string.confirm_to_call);
		// キーリスナーを設定
		builder.setOnKeyListener(getDialogOnKeyListener());

		// OKクリックリスナーを設定
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			// Dials mCallIntent with ACTION_CALL and then turns on the speakerphone only if the
			// box is checked. The No button has no listener and just closes the dialog.
			public void onClick(DialogInterface dialog, int which) {
				// コール
				startActivity(mCallIntent);
				// スピーカーフォン使わない設定ならば設定しない
				if (mUsesSpeakerphoneCheckBox.isChecked()){
					// スピーカフォンをオン
					mAudioManager.setSpeakerphoneOn(true);
				}
			}
		});
		// キャンセルクリックリスナーを設定
		builder.setNegativeButton(R.string.no, null);

		return builder.create();
	}

	private Dialog createCannotCallDialog(){
		// ビルダー生成
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// タイトル
		builder.setTitle(R.string.confirm);
		// メッセージ
		builder.setMessage(R.string.cannot_call);
		// キーリスナーを設定
		builder.setOnKeyListener(getDialogOnKeyListener());

		// クリックリスナーを設定
		builder.setPositiveButton(R.string.ok, null);

		return builder.create();
	}

	/**
	 * The integer resources are flags, read as true when non-zero.
	 */
	private void setDefaultAndroidExtraOption(){
		mPhoneNumber = getString(R.string.support_center_default_phone_number);
		mDisplayBusinessHours = getString(R.string.resolve_support_center_business_hours_default);
		mUsesSpeackerPhoneDefaultChecked = getResources().getInteger(R.integer.support_center_default_uses_speakerphone) != 0;
		mCallbable = getResources().getInteger(R.integer.support_center_default_callable) != 0;
	}

	private boolean isValidPhoneNumberForMobile(String phoneNumber){
		// Accepts only 10 to 15 ASCII digits for the whole string, so a value containing hyphens,
		// spaces or a leading plus fails, as does a 9-digit one.
		return Pattern.matches("^\\d{10,15}$", phoneNumber);
	}

	// 電話番号のバリデーション
	private void validatePhoneNumberForMobile(String phoneNumber){
		if (!isValidPhoneNumberForMobile(phoneNumber)){
			// The error propagates out of onCreate's try block and ends the activity through the
			// catch there.
			throw new InternalError(String.format("invalid phone number '%s'", phoneNumber));
		}
	}

	// Android向け追加設定を取得
	private void parseAndroidExtraOption(String htmlContent){
		// Lines before the exact marker line are skipped. After it, every line up to "//-->" is
		// tried as key=value, where the key is a letter or underscore followed by at most 31 word
		// characters and the value is at most 64 characters. Lines must match exactly, with no
		// leading spaces; unknown keys and overlong lines are ignored, and a repeated key keeps
		// its last value. For example, "speakerphone_default_checked=yes" changes nothing.
		boolean isBeginDoNotDelete = false;
		final String pattern = "^([a-zA-Z_]\\w{0,31})=(.{0,64})$";
		final Pattern regex = Pattern.compile(pattern);
		final BufferedReader reader = new BufferedReader(new StringReader(htmlContent));
		try {
			while (true) {
				final String line = reader.readLine();
				if (line == null) break;
				if (isBeginDoNotDelete){
					// 終了行で解析終了
					if (line.equals("//-->")) break;
					final Matcher matcher = regex.matcher(line);
					// Because the pattern is anchored at both ends, find succeeds only when the
					// whole line has the key=value shape. The key stops at the first '=', so the
					// value may itself contain '='.
					if (matcher.find() && (matcher.groupCount() == 2)) {
						final String key = matcher.group(1);
						final String value = matcher.group(2);
						if (key.equals("phone_number")){
							// A malformed phone_number aborts parsing with InternalError instead
							// of being skipped.
							validatePhoneNumberForMobile(value);
							mPhoneNumber = value;
						} else if (key.equals("display_business_hours")){
							mDisplayBusinessHours = value;
						} else if (key.equals("speakerphone_default_checked")){
							// 他の値は無視する
							if (value.equals("true")){
								mUsesSpeackerPhoneDefaultChecked = true;
							} else if (value.equals("false")){
								mUsesSpeackerPhoneDefaultChecked = false;
							}
						}
 					}
				} else {
					if (line.equals("<!-- DO NOT DELETE FOR ANDROID")){
						isBeginDoNotDelete = true;
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}

	// 受付番号をセット
	private void setReceiptNumber(String receiptNumber){
		// 受付番号TextView参照取得
		final TextView textView = (TextView)findViewByIdWithThrow(R.id.receiptNum);
		// 表示
		textView.setText(receiptNumber);
	}

	// コール先電話番号をセット
	private void setDisplayPhoneNumber(String displayPhoneNumber){
		// コール先TextView参照取得
		final TextView textView = (TextView)findViewByIdWithThrow(R.id.phone_number_text_view);
		// 表示
		textView.setText(String.format(getString(R.string.resolve_support_center_phone_number_format), displayPhoneNumber));
	}

	// 表示用営業時間をセット
	private void setDisplayBusinessHours(String displayBusinessHours){
		// 営業時間TextView参照取得
		final TextView textView = (TextView)findViewByIdWithThrow(R.id.business_hours_text_view);
		// 表示
		textView.setText(String.format(getString(R.string.resolve_support_center_business_hours_format), displayBusinessHours));
	}

	// コール処理可能時のビュー構築
	private void setCallbleContentView(){
		// レイアウト生成
		setContentView(R.layout.resolve, R.string.screen_id_resolve);

		// オーディオマネージャー取得
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// 電話管理取得
		mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		// 受付情報のHTMLから追加設定を取得
		parseAndroidExtraOption(mReserveResult.htmlContent);
		// 電話番号のバリデーション
		validatePhoneNumberForMobile(mPhoneNumber);
		// 表示用電話番号セット
		mDisplayPhoneNumber = PhoneNumberUtils.formatNumber(mPhoneNumber);
		// コールインテント構築
		mCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNumber));
		// コールしようとする前に確認ダイアログを表示し、ユーザーにキャンセルの機会を与える
		mConfirmToCallDialog = createConfirmToCallDialog();
		// コール出来ないダイアログを用意
		mCannotCallDialog = createCannotCallDialog();

		// 表示用のコール先電話番号をセット
		setDisplayPhoneNumber(mDisplayPhoneNumber);

		// 表示用の営業時間をセット
		setDisplayBusinessHours(mDisplayBusinessHours);

		// コールボタンハンドラーを設定
		setCallButton();
	}

	/**
	 * The dialog cannot be cancelled, so its OK button, which cancels the activity, is the only
	 * way out. BadTokenException, raised when the window is no longer valid, is only logged.
	 */
	private void showErrorDialog(){
		// ダイアログビルダー生成
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// タイトル
		builder.setTitle(R.string.error_code_01_030_03);
		// メッセージ
		builder.setMessage(R.string.error_desc_01_030_03);
		// キャンセル不可に
		builder.setCancelable(false);
		// キーリスナーを設定
		builder.setOnKeyListener(getDialogOnKeyListener());
		// OKクリックリスナーを設定
		builder.setNegativeButton(R.string.ok, mNegativeHandler);

		// ダイアログ生成
		final AlertDialog dialog = builder.create();
		try {
			// 表示
			dialog.show();
		// 例外にキャッチスルー
		} catch (WindowManager.BadTokenException e){
			Log.w(TAG, e.toString());
		}
	}

	/**
	 * Can be called from mCallback off the UI thread, so building the dialog is posted to
	 * mHandler.
	 */
	public void onPollingTimeout(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showErrorDialog();
			}
		});
	}

	/**
	 * Returns false when no service is bound or the remote call fails; otherwise it returns the
	 * service's own answer. The parameter carries the reservation and the current user id.
	 */
	private boolean start(){
		// ActivityがService接続前に終了した場合の対処
		if (mService == null) return false;
		// パラメータを用意
		final ResolverViewParam param = new ResolverViewParam(mReserveResult, getCurrentUserId());
		try {
			return mService.start(param, mCallback);
		} catch (RemoteException e){
			Log.e(TAG, e.toString());
			return false;
		}
	}

	/**
	 * Null-safe, and a RemoteException is only logged, so onDestroy and the proxy path can call it
	 * without checking connection state.
	 */
	private void stop(){
		if (mService != null){
			try {
				mService.stop();
			} catch (RemoteException e){
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Used in place of stop() on a configuration change, so the resolver is detached from this
	 * activity without being stopped.
	 */
	private void unregister(){
		if (mService != null){
			try {
				mService.unregister();
			} catch (RemoteException e){
				Log.e(TAG, e.toString());
			}
		}
	}

	public void onServiceConnected(final IBinder binder){
		Log.d(TAG, "onServiceConnected");
		// 既に終了中であれば中止する
		if (isFinishing()){
			Log.v(TAG, "activity is finishing. start canceled.");
			return;
		}
		// バインダーを獲得して非同期で開始する
		mHandler.post(new Runnable(){
			public void run(){
				// mService is static and shared with ResolveBaseActivity, and it is written only
				// from runnables posted to mHandler, both here and on disconnect.
				mService = IResolverView.Stub.asInterface(binder);
				start();
				// 保留中ならばリソルバーを隠す
				if (mHideIsPending){
					hide();
				}
			}
		});
	}

	public void onServiceDisconnected(){
		Log.d(TAG, "onServiceDisconnected");
		// Clearing is posted, like the assignment, so show and hide on the UI thread see changes
		// in posting order.
		mHandler.post(new Runnable(){
			public void run(){
				mService = null;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The flag is set before the new screen opens, so the base onPause does not show the
		// resolver overlay over it.
		mIsShowInformation = true;
		startActivity(new Intent(getApplicationContext(), InformationActivity.class));
		return super.onOptionsItemSelected(item);
	}
}
