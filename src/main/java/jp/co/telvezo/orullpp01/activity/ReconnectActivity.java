/*
 * Asks the user whether to reconnect and returns the answer to the caller through the launching
 * intent. onCreate quits at once on devices that fail CheckTargetDevice; otherwise it wires the
 * yes and no buttons, reads the session state and operation log from the intent, and starts a
 * service built by IntentFactory. Yes writes the session state into the intent and returns
 * RESULT_OK. No writes the operation log, then asks for confirmation, and confirming returns
 * RESULT_CANCELED. Any options menu item opens InformationActivity.
 */
package jp.co.telvezo.orullpp01.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.orullpp01.CheckTargetDevice;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.R;

/**
 *
 * 再接続確認画面。
 *
 */
public class ReconnectActivity extends BaseActivity {
    /** ログ出力用のタグ. */
    private static final String TAG = ReconnectActivity.class.getSimpleName();

    /**
     * The launch intent is reused as the result intent, so data written into it reaches the
     * caller.
     */
    private Intent mIntent;
    private SessionState mSessionState;
    private String[] mOperationLog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 本アプリを起動可能な対象機種でなければ本アクティビティを破棄する。
        if (CheckTargetDevice.isTargetDevice() != true) {
            finish();
            return;
        }

        // The inherited two-argument setContentView also takes the screen id string.
        setContentView(R.layout.reconnect, R.string.screen_id_reconnect);

        mIntent = getIntent();

        // The click handlers read mSessionState and mOperationLog when a button is clicked, and
        // onCreate assigns both before any click can arrive.
        findViewById(R.id.bt_yes) //はい
            .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentFactory.setupResolveResultIntent(
                        mIntent, mSessionState);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });

        findViewById(R.id.bt_no) //いいえ
            .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log is written before the dialog appears, so the intent already holds it
                // even if the user then declines the abort.
                IntentFactory.setupResolveResultIntent(
                        mIntent, mOperationLog);
                showConfirmAbortDialog();
            }
        });

        mSessionState = IntentFactory.getSessionState(mIntent);
        mOperationLog = IntentFactory.getOperationLog(mIntent);

        startServiceOnSDKVersion(
                IntentFactory.createStopInterruptedViewIntent(this));
    }
    
    @Override
    protected void onConfirmAbortCompleted(boolean onAbort) {
        // Only true sends RESULT_CANCELED and closes; false leaves the reconnect prompt open.
        if (onAbort) {
            setResult(Activity.RESULT_CANCELED, mIntent);
            finish();
        } 
    }
    
    protected void showConfirmAbortDialog() {
	    
        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After this call the same canceled result is set and finish is called again here.
                onConfirmAbortCompleted(true);
                setResult(Activity.RESULT_CANCELED, mIntent);
                finish();
            }
        };
        
        final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the abort only closes the dialog, and the reconnect prompt stays open.
                onConfirmAbortCompleted(false);
            }
        };
        final DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.v(TAG, "Dialog dismissed.");
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm);
        builder.setMessage(R.string.confirm_to_abort);
        // The key listener comes from the base class and is attached before the dialog is created.
        builder.setOnKeyListener(getDialogOnKeyListener());
        builder.setPositiveButton(R.string.yes, positiveListener);
        builder.setNegativeButton(R.string.no, negativeListener);

        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dialogDismissListener);
        dialog.show();

        Log.v(TAG, "Dialog shown.");
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(getApplicationContext(), InformationActivity.class);
		startActivity(intent); //アクティビティの起動
		// Every menu item opens Information; the return value comes from the base implementation.
		return super.onOptionsItemSelected(item);
	}

}
