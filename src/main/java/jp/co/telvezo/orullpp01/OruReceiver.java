/*
 * Handles any broadcast it is registered for: on a target device it takes the saved session state
 * and, when there is one, starts the auto-reconnect activity built from it.
 */
package jp.co.telvezo.orullpp01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.util.Preferences;

public class OruReceiver extends BroadcastReceiver {

	private static final String TAG = "OruReceiver";

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Log.v(TAG, "onReceive");
		if (CheckTargetDevice.isTargetDevice()) {
			SessionState data = Preferences.pop(context);
			// A null state means there is no session to resume, so the broadcast is ignored.
			if (data != null) {
				Intent reconnectIntent = IntentFactory.createAutoReconnectIntent(
						context, data, true);
				context.startActivity(reconnectIntent);
			}
		}

	}

}
