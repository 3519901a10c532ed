/*
 * Entry controller that prepares app-wide state and then hands off to SubControllerActivity. It
 * reads stored preferences and sets the application's proxy, either from ProxyServer or from the
 * saved host and port. On API 26 and later it creates a notification channel from string
 * resources. It then builds a launcher-style intent with EULA setup, starts it and finishes
 * itself.
 */
package jp.co.telvezo.orullpp01.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.orullpp01.AppPreferences;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.ProxyServer;
import jp.co.telvezo.orullpp01.R;

/**
 *
 * アプリ概要のフローを記述するコントローラ画面。
 *
 */
public class MainControllerActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		OruApplication app = (OruApplication) getApplication();
		AppPreferences preferences = AppPreferences.read(getApplicationContext());
		// The proxy is set on the application before any other screen starts, so later screens can
		// rely on it.
		if(preferences.automaticProxySetting){
			app.setProxyProperties(ProxyServer.getProxyProperties(getApplicationContext()));
		}else{
			app.setProxyProperties(new ProxyProperties(
					preferences.proxyHost,
					preferences.proxyPort));
		}
        
        //APIレベル２６対応
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        	NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    		String id = getString(R.string.notify_channel_id);
    		String name = getString(R.string.notify_channel_name);
    		NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    		nm.createNotificationChannel(channel);
        }
        
        // Each flag is added only if the launching intent lacks it. If the launch intent already
        // carries both, flags stays 0 and setFlags clears all flags on the new intent.
        int flags = 0;
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            // 起動元インテントに FLAG_ACTIVITY_NEW_TASK が無ければ付与する
            flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) == 0) {
            // 起動元インテントに FLAG_ACTIVITY_RESET_TASK_IF_NEEDED が無ければ付与する
            flags = flags | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        }
		Intent intent = new Intent(this, SubControllerActivity.class);
        intent.setFlags(flags);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Extra EULA data is added to the intent before it is started.
        IntentFactory.setupEulaIntent(intent);

        startActivity(intent);
        // Finishing right after the hand-off keeps this controller out of the back stack.
        finish();
    }
}
