/*
 * Shows an information screen as a four-row list (terms of service, licenses, preferences,
 * version) built by createData and bound to a two-line SimpleAdapter. Tapping a row, picked by its
 * position, opens the EULA screen, the licenses screen or a preferences dialog. The dialog's OK
 * handler updates the application's proxy properties and then writes the preferences, so the proxy
 * in memory and the stored settings change together. onResume and onPause toggle
 * mIsShowInformation and, under mPausedLock, mPaused.
 */
package jp.co.telvezo.orullpp01.activity;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.orullpp01.AppPreferences;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.ProxyServer;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.orullpp01.dialog.PreferencesDialog;

/**
 * 情報画面表示画面
 * 
 */
public class RemoteSupportInformationActivity extends RemoteSupportControlActivity {
	private static final String TAG = RemoteSupportInformationActivity.class.getSimpleName();
	
	BroadcastReceiver mReceiver;
	private ListView m_infoMenuList;
	/**
	 * @see jp.co.telvezo.orullpp01.activity.RemoteSupportControlActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.information);

		// Action Barを非表示にする。
		getActionBar().hide();
		

		this.setBackKeyAsAbort(false);
		
	    View screenIdView = this.findViewById(R.id.screenIdTextView);
	    // The instanceof test already rules out null; the screen id label is set only when the
	    // view really is a TextView.
	    if(screenIdView != null && screenIdView instanceof TextView){
	       ((TextView)screenIdView).setText((getString(R.string.screen_id_information)));
	    }
	    
	    
		// The keys "title" and "comment" must match the map keys written in createData; each row's
		// title goes to text1 and its comment to text2 of information_list.
		SimpleAdapter adapter = new SimpleAdapter(this, createData(),
				R.layout.information_list,
				new String[] { "title", "comment" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		m_infoMenuList = (ListView) findViewById(R.id.informationListView);
		m_infoMenuList.setAdapter(adapter);

		//メニュー項目のタップ時の処理を定義
		m_infoMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of titles in createData: 0 is terms, 1 licenses, 2
				// preferences. Position 3, the version row, falls to default and does nothing when
				// tapped.
				switch (position) {
				case 0 :
					mIsShowEula = true;
					startActivity(IntentFactory.createRemoteSupportEulaViewIntent(
							getApplicationContext(), mInterrupt));
					break;
				case 1 :
					// mIsShowLicense is also set true by RemoteSupportLicensesActivity.onResume
					// and cleared by its onPause, so the flag follows that screen once it is
					// shown.
					mIsShowLicense = true;
					startActivity(IntentFactory.createRemoteSupportLicensesIntent(
							getApplicationContext(), mInterrupt));
					break;
				case 2 :
					// Passing null means no extra callback runs for either button; only the
					// built-in handling below happens.
					showPreferencesDialog(null);
					break;
				default :
					break;
				}
			}
		});
	}

	/**
	 * このアプリケーションのプリファレンスを取得し、それをダイアログに表示
	 * 
	 * @param additional
	 *            ＯＫボタン、キャンセルボタンが押された時に追加的に呼び出すコールバック
	 */
	private void showPreferencesDialog(final AdditionalCallback additional) {
		// プリファレンスを画面に表示するプリファレンスダイアログを起動
		PreferencesDialog dialog = new PreferencesDialog(this,
				AppPreferences.read(this));
		dialog.setCallback(new PreferencesDialog.ICallback() {
			@Override
			public void onPositiveButtonClicked(DialogInterface dialog, int which, AppPreferences preferences) {
				// アプリケーション保持のプロキシプロパティを更新
				OruApplication app = (OruApplication)getApplication();
				// With automatic proxy on, the proxy comes from ProxyServer for this context and
				// the manually entered host and port are ignored; otherwise a proxy is built from
				// those two values.
				app.setProxyProperties(preferences.automaticProxySetting ? 
					ProxyServer.getProxyProperties(RemoteSupportInformationActivity.this) :
					new ProxyProperties(preferences.proxyHost, preferences.proxyPort));
				
				// 変更後のアプリケーション設定を書き込み
				AppPreferences.write(RemoteSupportInformationActivity.this, preferences);
				
				// もし与えられていれば、追加的なコールバックを呼び出し
				if (additional != null) {
					additional.onPositiveButtonClicked();
				}
				
				// 対話を終了
				dialog.dismiss();
			}
			
			@Override
			public void onNegativeButtonClicked(DialogInterface dialog, int which) {
				// もし与えられていれば、追加的なコールバックを呼び出し
				if (additional != null) {
					additional.onNegativeButtonClicked();
				}
				
				// 対話を終了
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private List<Map<String, String>> createData() {


		// Titles and comments are parallel arrays that must keep the same length and order, since
		// the loop indexes both by i and onItemClick maps tap positions to this order.
		String titles[] = { getString(R.string.title_terms_of_service),
				getString(R.string.title_licenses),
				getString(R.string.title_preferences),
				getString(R.string.title_version) };
		
        // Stays empty if the package lookup fails, so the version row then shows only the app name
        // and a space; with versionName 1.2 it shows the app name, a space and 1.2.
        String verName = "";
        
		try {
			verName = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String comments[] = { "",
				"",
				"",
				getString(R.string.app_name) + " " +verName };

		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();

		for (int i = 0; i < titles.length; i++) {
			Map<String, String> entry = new HashMap<String, String>();
			entry.put("title", titles[i]);
			entry.put("comment", comments[i]);
			entries.add(entry);
		}

		return entries;
	}

	@Override
	public void onPause() {
		// The flag is cleared before super.onPause and set after super.onResume, so it is true
		// only while this screen is in the foreground.
		mIsShowInformation = false;
		// mPaused is written only while holding mPausedLock, both here and in onResume.
		synchronized (mPausedLock) {
			mPaused = true;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsShowInformation = true;
		synchronized (mPausedLock) {
			mPaused = false;
		}
	}	
	
	/**
	 * 追加的なコールバックのインターフェース
	 */
	private interface AdditionalCallback {
		public void onPositiveButtonClicked();
		public void onNegativeButtonClicked();
	}
}
