/*
 * Fetches a reservation receipt number on a background thread running a ReserveTask, which is
 * built from retry settings in resources, the application's proxy properties and the current user
 * id. The task reports through the ICallback methods from its own thread, so each handler moves to
 * the UI thread. Success puts the cookie, receipt number and HTML into the starting intent and
 * finishes with RESULT_OK. Failure or an unresolved proxy host asks whether to retry, and a proxy
 * authentication demand asks for credentials and restarts the task. Window focus pauses and
 * resumes the task; destroy or the negative choice aborts it.
 */
package jp.co.telvezo.orullpp01.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oru.task.Config;
import jp.co.telvezo.oru.task.ReserveTask;
import jp.co.telvezo.oru.webapi.ReserveResult;
import jp.co.telvezo.orullpp01.CheckTargetDevice;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.orullpp01.dialog.ProxyServerAccountDialog;

/**
 * 予約コード取得を行うためのアクティビティクラス
 * <p>
 * UIスレッドから通信スレッドを起動し、その通信スレッド内で予約コード取得のための通信を行う。
 * 通信スレッドは{@link ReserveTask } が処理をになう。
 * <p>
 * 予約コード取得に成功した場合、結果をインテントに格納して呼び出し元に返却する。
 * 
 */
public class ReserveActivity extends BaseActivity implements ReserveTask.ICallback {
	private static final String TAG = "ReserveActivity";
	/** UIスレッドのハンドラ */
	private final Handler mHandler = new Handler();
	/** 通信スレッド */
	private Thread mThread = null;
	/** 予約コード取得用のタスク */
	private ReserveTask mReserveTask = null;

	// ////////////////////////////////////////////////////////////////

	/**
	 * 画面を構築し、予約コード取得スレッドを起動する。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a device that is not a target the activity finishes before any layout or task is set
		// up.
		if(!CheckTargetDevice.isTargetDevice()){
			finish();
			return;
		}

		// レイアウトファイルの読み込み
		setContentView(R.layout.reserve, R.string.screen_id_reserve);
		setAbortButton();
		
		// 予約コード取得スレッドの起動
		runReserveTaskThread();
	}

	/** アクティビティが終了される直前に呼び出される */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The null check covers an onCreate that returned early and never started a task.
		if (mReserveTask != null) {
			mReserveTask.abort();
		}
	}

	/**
	 * onWindowFocusChangedメソッドの処理
	 * タスクの再開・一時停止処理
	 * @param hasFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.v(TAG, String.format("onWindowFocusChanged(%s)", String.valueOf(hasFocus)));
		// Regaining focus, for example after a dialog closes, resumes the task; losing it pauses
		// the task.
		if (hasFocus) {
			mReserveTask.resume();
		} else {
			mReserveTask.pause();
		}
	}

	/**
	 * オペレータが予約をあきらめるか否かのダイアログの入力結果に応じて、予約表示タスクの終了を要求する。
	 */
	@Override
	protected void onConfirmAbortCompleted(boolean isAbort) {
		// Only a confirmed abort stops the task; otherwise it keeps running.
		if (isAbort) {
			mReserveTask.abort();
		}
	}

	/**
	 * 予約タスクを開始する。
	 */
	private void runReserveTaskThread() {
		Log.d(TAG, "Get Receipt Number...");
		
		// 設定を取得
		Resources res = getResources();
		// Config takes the maximum retry count, the retry interval in milliseconds and the abort
		// wait in milliseconds, in that order, all from integer resources.
		Config config = new Config(
				res.getInteger(R.integer.orsdp1_reserve_task_retry_count_max),
				res.getInteger(R.integer.orsdp1_reserve_task_retry_interval_millis),
				res.getInteger(R.integer.orsdp1_reserve_task_wait_for_abort_millis));
		
		// アプリケーション保持のプロキシプロパティを取得
		OruApplication app = (OruApplication)getApplication();
		// Read on every run, so credentials stored by onRequiredProxyAuthetication apply to the
		// restarted task.
		ProxyProperties proxyProperties = app.getProxyProperties();
		
		// タスクを開始
		mReserveTask = new ReserveTask(getConfig(), config, getCurrentUserId(), proxyProperties, this);
		// Each call creates a fresh task and thread and replaces both references, so pause, resume
		// and abort afterwards act only on the newest task.
		mThread = new Thread(mReserveTask);
		mThread.start();
	}

	/**
	 * 予約コード取得に失敗した場合に、
	 * ユーザに再度継続してもよいかを確認するダイアログを表示させる。
	 */
	private void showContinueDialog() {
		DialogInterface.OnClickListener positiveHandler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				runReserveTaskThread();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error_code_01_030_07);
		builder.setMessage(R.string.error_desc_01_030_07);
		// Not cancelable, so the user must choose: retry restarts the task, and finish goes
		// through mNegativeHandler.
		builder.setCancelable(false);
		builder.setOnKeyListener(getDialogOnKeyListener());
		builder.setPositiveButton(R.string.retry, positiveHandler);
		builder.setNegativeButton(R.string.finish, mNegativeHandler);
		builder.show();
	}

	// ////////////////////////////////////////////////////////////////
	// interface Callback 実装
	// ////////////////////////////////////////////////////////////////

	@Override
	public void onSucceeded(final ReserveResult result) {
		Log.d(TAG, "Get Receipt Number succeeded.");
		
		// The callback runs on the task thread; posting to mHandler, which was created with the
		// activity on the UI thread, moves the intent update and finish onto that thread.
		mHandler.post(new Runnable() {
			public void run() {
				// The result is stored in the intent that started this activity, and that same
				// intent is returned as the result data.
				Intent intent = getIntent();
				IntentFactory.setupReserveResultIntent(intent, result.cookie, result.receiptNumber, result.htmlContent);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onFailed() {
		Log.d(TAG, "Get Receipt Number failed.");
		
		mHandler.post(new Runnable() {
			public void run() {
				showContinueDialog();
			}
		});
	}

	@Override
	public void onAborted(ReserveResult result) {
		// Only logs; no result is set and the screen is not closed here.
		Log.d(TAG, "Get Receipt Number aborted.");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every option item opens InformationActivity, whichever item was chosen, and the base
		// handling still runs afterwards.
		Intent intent = new Intent(getApplicationContext(),
				InformationActivity.class);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequiredProxyAuthetication() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// アプリケーション保持のプロキシプロパティを取得
				final OruApplication app = (OruApplication)getApplication();
				final ProxyProperties origin = app.getProxyProperties();
				
				// The dialog shows the current proxy as host:port; host h with port 8080 gives
				// h:8080.
				ProxyServerAccountDialog dialog = new ProxyServerAccountDialog(
					ReserveActivity.this, 
					String.format("%s:%d", origin.host, origin.port));
				
				dialog.setCallback(new ProxyServerAccountDialog.ICallback() {
					@Override
					public void onPositiveButtonClicked(DialogInterface dialog, int which,
						String userName, String password) {
						// プロキシプロパティにユーザ名とパスワードを設定
						ProxyProperties proxy = new ProxyProperties(origin.host, origin.port, origin.exclusionList, userName, password);
						
						// アプリケーション保持のプロキシプロパティを更新
						app.setProxyProperties(proxy);
						
						// 再度、予約コード取得スレッドを起動
						runReserveTaskThread();
						
						// ダイアログを閉じる
						dialog.dismiss();
					}
					
					@Override
					public void onNegativeButtonClicked(DialogInterface dialog, int which) {
						// 否定ハンドラを実行
						mNegativeHandler.onClick(dialog, which);
					}
				});
				dialog.show();
			}
		});
	}
	
	@Override
	public void onUnresolvedProxyHost() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// プロキシホストを解決できなかった場合には、再確認ダイアログを表示
				showContinueDialog();
			}
		});
	}
	
	////////////////////////////////////////////////////////////////////
	// OnClickListener 実装
	////////////////////////////////////////////////////////////////////

	/** 否定応答ボタン */
	private final DialogInterface.OnClickListener mNegativeHandler = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mReserveTask.abort();
			setResult(RESULT_CANCELED);
			finish();
		}
	};
}
