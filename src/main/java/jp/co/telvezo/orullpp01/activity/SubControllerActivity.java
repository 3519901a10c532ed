/*
 * Drives the app's screen sequence. onCreate reads a mode from the launching intent and starts the
 * first child screen with startActivityForResult. onActivityResult sends each returning request
 * code to a handler, which either starts the next screen or finishes. The main chain is EULA,
 * reserve, resolve, connect, then the remote-support screen, and each result's data intent is
 * passed forward. A result code other than OK or CANCELED shows a fatal-error dialog that ends the
 * activity. Child screens are started only when savedInstanceState is null, so a recreated
 * activity does not launch them a second time.
 */
package jp.co.telvezo.orullpp01.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.util.Preferences;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.R;

/**
 * 各ActivityのStartActivityForResultの帰りを受け止めるためのActivity
 */
public class SubControllerActivity extends BaseActivity {
	private static final String TAG = SubControllerActivity.class.getSimpleName();

	/**
	 * Built once in onCreate and reused by processUnexpectedResultCode, so it must exist before
	 * any result can arrive.
	 */
	private Dialog mFatalErrorDialog = null;

	/**
	 * Request codes for startActivityForResult; each value picks one handler in onActivityResult,
	 * so the values must stay distinct.
	 */
	private static final int EULA_FORM = 10;
	private static final int RESERVE_FORM = 20;
	private static final int RESOLVE_FORM = 30;
	private static final int CONNECT_FORM = 40;
	private static final int REMOTE_SUPPORT_FORM = 50;
	private static final int THANKYOU_FORM = 70;
	private static final int RECONNECT_FORM = 80;
	private static final int REBOOT_PERMISSION_FORM = 90;
	private static final int INTERRUPT_FORM = 100;

	/** 各Activityの帰りを受け止める */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes not listed here fall to the default branch and are ignored.
		switch (requestCode) {
		case EULA_FORM:
			onCompleteEula(resultCode, data);
			break;
		case RESERVE_FORM:
			onCompleteReserve(resultCode, data);
			break;
		case RESOLVE_FORM:
			onCompleteResolve(resultCode, data);
			break;
		case CONNECT_FORM:
			onCompleteConnect(resultCode, data);
			break;
		case REMOTE_SUPPORT_FORM:
			onCompleteRemoteSupport(resultCode,data);
			break;
		case THANKYOU_FORM:
			onCompleteThankyou(resultCode,data);
			break;
		case RECONNECT_FORM:
			onCompleteReconnect(resultCode, data);
			break;
		case REBOOT_PERMISSION_FORM:
			onCompleteRebootSupport(resultCode, data);
			break;
		case INTERRUPT_FORM:
			onCompleteInterrupt(resultCode, data);
			break;
		default:
			break;
		}
	}

	/** アプリ終了を行うダイアログの生成 */
	private Dialog createFatalErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.fatal_error);
		builder.setOnKeyListener(getDialogOnKeyListener());
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		Dialog dialog = builder.create();
		// The OK button and any other way of closing the dialog both call finish(), so the
		// activity ends however the dialog is closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main,R.string.screen_id_main);
		setBackKeyAsAbort(false);
		mFatalErrorDialog = createFatalErrorDialog();

		Intent intent = getIntent();

		switch (IntentFactory.getMode(intent)) {
		case IntentFactory.MODE_EULA:
			// The EULA extra is removed on every creation, recreation included, before the
			// savedInstanceState check.
			IntentFactory.removeEulaIntent(intent);
			if (savedInstanceState == null) {
				startEulaActivity();
			}
			break;

		case IntentFactory.MODE_INTERRUPT_SUPPORT:
			if (savedInstanceState == null) {
				// Starts the interrupt screen with flag false; stockRemoteSupportForm builds the
				// same intent with true. Only this launch uses INTERRUPT_FORM, so only its result
				// reaches onCompleteInterrupt.
				startActivityForResult(IntentFactory.createRemoteControlInterruptIntent(this,false), INTERRUPT_FORM);
			} else {
				Log.v(TAG, "request ignored.");
			}
			break;

		case IntentFactory.MODE_REMOTE_SUPPORT:
			if (savedInstanceState == null) {
				startActivityForResult(IntentFactory.createRemoteSupportIntent(this), REMOTE_SUPPORT_FORM);
			}
			break;

		case IntentFactory.MODE_RECONNECT:
			if (savedInstanceState == null) {
				startActivityForResult(IntentFactory.createReconnectIntent(this, intent), RECONNECT_FORM);
			}
			break;

		case IntentFactory.MODE_THANKYOU:
			if (savedInstanceState == null) {
				startThankyouActivity(IntentFactory.createThankyouIntent(this, intent));
			}
			break;

		case IntentFactory.MODE_AUTO_RECONNECT:
			if (savedInstanceState == null) {
				// Auto-reconnect hands the launching intent itself to createConnectIntent.
				startConnectActivity(getIntent());
			}
			break;

		default:
			if (savedInstanceState == null) {
				// An unrecognised mode closes the activity, but only on first launch.
				finish();
			}
			break;
		}

	}

	/** EULAからの帰りを受け止める */
	private void onCompleteEula(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			startActivityForResult(IntentFactory.createReserveIntent(this), RESERVE_FORM);
			break;

		case RESULT_CANCELED:
			finish();
			break;

		default:
			processUnexpectedResultCode(resultCode);
			break;
		}
	}

	/** RESERVEからの帰りを受け止める */
	private void onCompleteReserve(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// The reserve screen's result data is the input for the resolve screen.
			startActivityForResult(IntentFactory.createResolveIntent(this, data), RESOLVE_FORM);
			break;

		case RESULT_CANCELED:
			finish();
			break;

		default:
			processUnexpectedResultCode(resultCode);
			break;
		}
	}

	/** RESOLVEからの帰りを受け止める */
	private void onCompleteResolve(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			startConnectActivity(data);
			break;

		case RESULT_CANCELED:
			finish();
			break;

		default:
			processUnexpectedResultCode(resultCode);
			break;
		}
	}

	/**
	 * Starts the interrupt intent with flag true but under REMOTE_SUPPORT_FORM, so its result goes
	 * to onCompleteRemoteSupport and not to onCompleteInterrupt.
	 */
	private void stockRemoteSupportForm() {
		startActivityForResult(IntentFactory.createRemoteControlInterruptIntent(this,true), REMOTE_SUPPORT_FORM);
	}

	/** CONNECTからの帰りを受け止める */
	private void onCompleteConnect(int resultCode, Intent data) {
		// After a successful connect, the flow enters the remote-support loop.
		switch (resultCode) {
		case RESULT_OK:
			stockRemoteSupportForm();
			break;

		case RESULT_CANCELED:
			finish();
			break;

		default:
			processUnexpectedResultCode(resultCode);
			break;
		}
	}

	/** REMOTE SUPPORTからの戻りを受け止める */
	private void onCompleteRemoteSupport(int resultCode, Intent data) {
		// OK ends the flow. CANCELED reopens the same screen through stockRemoteSupportForm, so
		// the screen keeps returning until it reports OK or an unexpected code.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;

		case RESULT_CANCELED:
			stockRemoteSupportForm();
			break;

		default:
			processUnexpectedResultCode(resultCode);
			break;
		}
	}


	/**
	 * Both branches pop the saved session from Preferences. OK discards it and finishes. CANCELED
	 * uses it to build an auto-reconnect intent for the connect screen, or finishes when nothing
	 * was stored.
	 */
	private void onCompleteInterrupt(int resultCode, Intent data){
		switch (resultCode) {
		case RESULT_OK:
			//復帰用セッションを破棄して終了する
			Preferences.pop(SubControllerActivity.this);
			finish();
			break;

		case RESULT_CANCELED:
			//復帰VPNに接続する
			SessionState sessionState = Preferences.pop(SubControllerActivity.this);
			if ( sessionState != null ) {
				startConnectActivity(IntentFactory.createAutoReconnectIntent(SubControllerActivity.this,sessionState,false));
			} else {
				//復帰VPNがない場合は終了する
				finish();
			}
			break;

		default:
			processUnexpectedResultCode(resultCode);
			break;
		}
	}

	/** RECONNECTからの戻りを受け止める */
	private void onCompleteReconnect(int resultCode, Intent data) {
		// OK reconnects with the returned data. CANCELED goes to the thank-you screen with that
		// same data.
		switch (resultCode) {
		case RESULT_OK:
			startConnectActivity(data);
			break;

		case RESULT_CANCELED:
			startThankyouActivity(data);
			break;

		default:
			processUnexpectedResultCode(resultCode);
			break;
		}
	}

	/**
	 * Same handling as onCompleteRemoteSupport: OK finishes and CANCELED reopens the
	 * remote-support screen.
	 */
	private void onCompleteRebootSupport(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;

		case RESULT_CANCELED:
			stockRemoteSupportForm();
			break;

		default:
			processUnexpectedResultCode(resultCode);
			break;
		}
	}

	/** THANKYOUからの戻りを受け止める */
	private void onCompleteThankyou(int resultCode, Intent data) {
		// Either normal result ends the flow; only an unexpected code shows the fatal dialog.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;

		case RESULT_CANCELED:
			finish();
			break;

		default:
			processUnexpectedResultCode(resultCode);
			break;
		}
	}

	/** アプリ終了のダイアログを出して終了する */
	private void processUnexpectedResultCode(int resultCode) {
		// Logs the code and shows the dialog; the activity stays open until the dialog closes.
		Log.e(TAG, String.format("catch unexpected resultCode: %1$d", resultCode));
		mFatalErrorDialog.show();
	}

	/** EULAを表示する */
	private void startEulaActivity() {
		/* 復帰用VPNを削除 */
		Preferences.pop(SubControllerActivity.this);
		// The stored session is popped before the EULA screen, so a run that starts at the EULA
		// carries no resumable session.
		startActivityForResult(IntentFactory.createEulaIntent(this), EULA_FORM);
	}

	/** CONNECTを表示する */
	private void startConnectActivity(Intent data) {
		// Every connect launch uses CONNECT_FORM, so all connect results go through
		// onCompleteConnect.
		startActivityForResult(IntentFactory.createConnectIntent(this, data), CONNECT_FORM);
	}

	/** THANKYOUを表示する */
	private void startThankyouActivity(Intent data) {
		startActivityForResult(IntentFactory.createThankyouIntent(this, data), THANKYOU_FORM);
	}

}
