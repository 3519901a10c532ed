/*
 * Shows the completion screen. On a non-target device it finishes at once. Otherwise it fills a
 * text view with a finished notice and the intent's operation log, wires the quit button, and
 * starts the clear and stop-interrupted-view services. On destroy it resets three flags on the
 * application object.
 */
package jp.co.telvezo.orullpp01.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.telvezo.orullpp01.CheckTargetDevice;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.R;

/**
 * 完了画面のActivityです。
 */
public class ThankyouActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//リモコンでない場合は終了
		if ( !CheckTargetDevice.isTargetDevice()) {
			// The return stops layout and service startup after finish().
			finish();
			return;
		}
		
		setContentView(R.layout.thankyou,R.string.screen_id_thankyou);
		setBackKeyAsAbort(false);
		
		// Quit Button
		findViewById(R.id.bt_quit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Quit always reports CANCELED; SubControllerActivity's onCompleteThankyou
				// finishes on either OK or CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// Execute Log
		TextView logView = (TextView)findViewById(R.id.Log);
		logView.append(getString(R.string.notify_finished));
		logView.append("\n");

		String[] log = IntentFactory.getOperationLog(getIntent());
	
		if ( log.length > 0 ) {
			// Entries print from the last index down, so the log {a, b, c} shows as c, b, a.
			for ( int i = log.length - 1 ; i >= 0; i-- ) {
				logView.append( log[i] );
				logView.append("\n");
			}
		}

		findViewById(R.id.ScrollView01).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down, when the scroll content is taller than the ScrollView, parents
				// are asked not to intercept the gesture so this view keeps it. The event is then
				// passed to the view's own handler.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int height = ((ScrollView) v).getChildAt(0).getHeight();
					int heightScr = ((ScrollView) v).getHeight();
					if ( height > heightScr ) {
						((ScrollView) v).requestDisallowInterceptTouchEvent(true);
					}
				}
				return v.onTouchEvent(event);
			}
		});

		// Both service intents go through BaseActivity's startServiceOnSDKVersion.
		startServiceOnSDKVersion(IntentFactory.createClearIntent(this));
		startServiceOnSDKVersion(IntentFactory.createStopInterruptedViewIntent(this));
	}

	@Override
	protected void onConfirmAbortCompleted(boolean isAborted) {
		// When the abort is not confirmed, the screen stays open.
		if ( isAborted ) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens InformationActivity before the default handling runs.
        Intent intent = new Intent(getApplicationContext(), InformationActivity.class);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cast assumes the application object is an OruApplication.
		if( getApplication()!=null){
			((OruApplication)getApplication()).setIsFirstFileListTransferPermissionDialog(true);
			((OruApplication)getApplication()).setFileListTransferPermissionNextConfirmFlag(false);
			((OruApplication)getApplication()).setIsMuteOn(false);
		}
	}

}
