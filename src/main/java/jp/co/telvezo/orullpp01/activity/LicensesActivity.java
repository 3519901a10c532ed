/*
 * Shows the bundled licenses page in a WebView and closes itself when a local "menu.CLOSE"
 * broadcast arrives. onCreate sets the layout, hides the action bar, labels the screen, then
 * registers the receiver, then loads the fixed asset page. Links tapped inside the page open
 * outside the app. mIsShowLicense is true only between onResume and onPause, and onDestroy
 * unregisters the receiver.
 */
package jp.co.telvezo.orullpp01.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.telvezo.orullpp01.R;

/**
 * ライセンス画面。
 *
 */
public class LicensesActivity extends ResolveBaseActivity {
    /** ログ出力用のタグ. */
    private static final String TAG = LicensesActivity.class.getSimpleName();
    
    /** broadcast受信設定. (受信時の処理を記述) */
    BroadcastReceiver mReceiver;
    
    /**
     * onCreate.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, or they return null.
        setContentView(R.layout.licenses);
        getActionBar().hide();
        
        setBackKeyAsAbort(false);
        
        View view = findViewById(R.id.screenIdTextView);
        // The instanceof test also rejects null, so a layout without this label just skips the
        // text.
        if (view != null && view instanceof TextView) {
            ((TextView)view).setText(getString(R.string.screen_id_licenses));
        }

        //broadcastイベントを受け取り
        IntentFilter iFilter = new IntentFilter();
        // Only this action reaches the receiver.
        iFilter.addAction("menu.CLOSE");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //broadcast受信停止
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
                // The receiver unregisters itself before finish, so a repeated broadcast does not
                // call finish again.
                lbm.unregisterReceiver(mReceiver);
                
                finish();
            }
        };
        //broadcast受信開始
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        // The registration lasts until onReceive or onDestroy removes it.
        lbm.registerReceiver(mReceiver, iFilter);
        
        //WebViewの準備
        setWebView();
    }
    
    /**
     * The base setup is replaced with nothing, so no abort button is set up here.
     */
    @Override
    protected void setAbortButton() {
        // do not do anything.
    }

    /**
     * WebViewの準備
     */
    private void setWebView() {
        WebView wv = (WebView)findViewById(R.id.licenses_web);
        
        // The page is laid out at its own width, then zoomed out to fit the screen.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setVerticalScrollbarOverlay(true);
        
        wv.setWebViewClient(new WebViewClient() {
            // After a load error, an empty document replaces the WebView's error page, leaving the
            // view blank.
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                
                // エラーメッセージ削除
                view.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
                
            }

            // Each link is passed to an ACTION_VIEW intent; returning true stops the WebView from
            // navigating itself, so it keeps showing the licenses page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // URLをクリックした際にブラウザを表示
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            }   
        });
        
        // Unlike the EULA screen, the address is fixed and does not depend on any resource.
        String url = "file:///android_asset/license.html";
        
        Log.i(TAG, "access url:" + url);
        
        wv.loadUrl(url);
    }
	
    @Override
    public void onPause() {
        // Cleared before super.onPause and set after super.onResume, so the flag is false while
        // both base methods run.
        mIsShowLicense = false;
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        mIsShowLicense = true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    
}
