/*
 * Shows a menu list whose rows open the license agreement, the licenses page, or a preferences
 * dialog, with a final row that shows the app name and version. The rows are built in createData,
 * and a tapped row's position selects the action in the click listener. The preferences dialog
 * takes the proxy either from ProxyServer or from the host and port the user entered. It stores
 * the proxy on the application and saves the preferences only when a proxy was obtained. Like the
 * other screens, it finishes on a local "menu.CLOSE" broadcast and toggles mIsShowInformation on
 * resume and pause.
 */
package jp.co.telvezo.orullpp01.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.ProxyServer;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.orullpp01.dialog.PreferencesDialog;

/**
 * Information（インフォメーション）画面。
 *
 */
public class InformationActivity extends ResolveBaseActivity {
    /** ログ出力用のタグ. */
    private static final String TAG = InformationActivity.class.getSimpleName();

    /**
     * Row positions in this list follow the order of the titles array in createData.
     */
    private ListView m_infoMenuList;
    
    /** broadcast受信設定. (受信時の処理を記述) */
    BroadcastReceiver mReceiver;
    
    /**
     * onCreate.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        getActionBar().hide();
        
        setBackKeyAsAbort(false);
        
        View view = findViewById(R.id.screenIdTextView);
		if (view != null && view instanceof TextView) {
		    ((TextView)view).setText(getString(R.string.screen_id_information));
		}
		
		//broadcastイベントを受け取り
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("menu.CLOSE");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //broadcast受信停止
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
                // The receiver removes itself first, so a second broadcast cannot call finish
                // again while the activity is closing.
                lbm.unregisterReceiver(mReceiver);

                finish();
            }
        };
        
        //broadcast受信開始
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        // The receiver stays registered until onReceive or onDestroy removes it.
        lbm.registerReceiver(mReceiver, iFilter);
        
        //リストメニュー作成
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                createData(),
                R.layout.information_list,
                new String[] { "title", "comment" },
                new int[] { android.R.id.text1, android.R.id.text2 } );

        // Looked up after setContentView, because before that the view would not exist.
        m_infoMenuList = (ListView)findViewById(R.id.informationListView);

        //リストメニューセット
        m_infoMenuList.setAdapter(adapter);

        ///////////////////////
        //リストメニュー選択時のアクション設定
        m_infoMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match createData: 0 is terms of service, 1 is licenses and 2 is
                // preferences. Position 3, the version row, goes to default and does nothing.
                switch(position) {
                case 0:
                    // The flag is set before the EULA screen starts; EulaViewActivity sets it
                    // again in its own onResume.
                    mIsShowEula = true;
                    Intent intent_eula = new Intent(getApplicationContext(), EulaViewActivity.class);
                    startActivity(intent_eula); //アクティビティの起動
                    
                    break;
                    
                case 1:
                    mIsShowLicense = true;
                    Intent intent_license = new Intent(getApplicationContext(), LicensesActivity.class);
                    startActivity(intent_license); //アクティビティの起動
                    break;
                    
                case 2:
                    // null means no extra action runs after either dialog button.
                    showPreferencesDialog(null);
                    break;
                    
                default:
                    break;
                }
            }
          });
        ///////////////////////
    }
    
	/**
	 * ListMenuの内容設定
	 */
    private List<Map<String, String>> createData() {
        // Each map uses the keys "title" and "comment", which must match the from-keys given to
        // SimpleAdapter in onCreate.
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        // titles and comments are read by the same index in the loop below, so both arrays must
        // keep the same length and order.
        String titles[] = {
            getString(R.string.title_terms_of_service),
            getString(R.string.title_licenses),
    		getString(R.string.title_preferences),
            getString(R.string.title_version),
        };
        
        // If the package lookup fails, version stays empty, and the last row shows the app name
        // followed by a single space.
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_META_DATA); 
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the version row has a second line; the others get empty strings.
        String comments[] = {
          	"",
        	"",
        	"",
        	getString(R.string.app_name) + " " + version,
        };

        for(int i = 0; i < titles.length; i++){      
            Map<String, String>item = new HashMap<String, String>();
            item.put("title", titles[i]);
            item.put("comment", comments[i]);
            data.add(item);
        }
        
        return data;
    }
	
	/**
	 * Preferences設定画面の表示
	 */
	private void showPreferencesDialog(final AdditionalCallback additional){
		// The dialog starts from the currently stored preferences and hands back the edited copy
		// on confirm.
		PreferencesDialog preferencesDialog = new PreferencesDialog(this, AppPreferences.read(this));
		preferencesDialog.setCallback(new PreferencesDialog.ICallback(){

			@Override
			public void onPositiveButtonClicked(DialogInterface dialog, int which, AppPreferences preferences) {
				OruApplication app = (OruApplication) getApplication();
				ProxyProperties proxy = null;
				// In automatic mode the proxy comes from ProxyServer. Otherwise it is built from
				// the entered host and port, and an IllegalArgumentException from that constructor
				// is logged and leaves proxy null.
				if(preferences.automaticProxySetting){
					proxy = ProxyServer.getProxyProperties(InformationActivity.this);
				}else{
				    try {
				        proxy = new ProxyProperties(preferences.proxyHost, preferences.proxyPort);
				    }
				    catch (IllegalArgumentException e) {
				        Log.e(TAG, e.toString());
				        proxy = null;
				    }
				}
				// With a null proxy, neither the application proxy nor the stored preferences
				// change, so every edit made in the dialog is dropped.
				if(proxy != null){
					app.setProxyProperties(proxy);
					AppPreferences.write(InformationActivity.this, preferences);
				}

				// The extra callback runs before the dialog is dismissed.
				if(additional != null){
					additional.onPositiveButtonClicked();
				}
				dialog.dismiss();
			}

			@Override
			public void onNegativeButtonClicked(DialogInterface dialog, int which){
				if(additional != null){
					additional.onNegativeButtonClicked();
				}
				dialog.dismiss();
			}
		});
		preferencesDialog.show();
	}
	
    @Override
    public void onPause() {
        mIsShowInformation = false;
        super.onPause();
    }
    
    @Override
	public void onResume() {
		super.onResume();
        mIsShowInformation = true;
	}

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    
    /**
     * Holds extra actions to run after the preferences dialog's buttons; showPreferencesDialog
     * calls it only when a non-null instance is passed.
     */
    private interface AdditionalCallback {
    	public void onPositiveButtonClicked();
    	public void onNegativeButtonClicked();
    }
}
