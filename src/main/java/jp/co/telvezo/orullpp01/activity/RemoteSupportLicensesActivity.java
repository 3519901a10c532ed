/*
 * Displays the bundled license.html asset in a WebView scaled to fit the screen width. Any link
 * the user follows is handed to another app through an ACTION_VIEW intent instead of being loaded
 * in place, and a load error swaps the page for blank content. onResume and onPause toggle
 * mIsShowLicense and, under mPausedLock, mPaused.
 */
package jp.co.telvezo.orullpp01.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.telvezo.orullpp01.R;

/**
 * 商標・ライセンス表示画面
 * 
 */
public class RemoteSupportLicensesActivity  extends RemoteSupportControlActivity {
	private static final String TAG = RemoteSupportLicensesActivity.class.getSimpleName();
	
	BroadcastReceiver mReceiver;
	
	/**
	 * @see jp.co.telvezo.orullpp01.activity.RemoteSupportControlActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.licenses);
		
		// Action Barを非表示にする。
		getActionBar().hide();

		this.setBackKeyAsAbort(false);
		
	    View screenIdView = this.findViewById(R.id.screenIdTextView);
	    if(screenIdView != null && screenIdView instanceof TextView){
	       ((TextView)screenIdView).setText((getString(R.string.screen_id_licenses)));
	    }
	    
	    setWebView();
		
	}
	
	private void setWebView() {

		WebView webview = (WebView) findViewById(R.id.licenses_web);
		// Overview mode together with a wide viewport zooms the page out so its full width fits
		// inside the view.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.setVerticalScrollbarOverlay(true);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Loading empty HTML replaces the WebView's own error page with a blank page.
				view.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after starting the intent keeps the WebView on the license page,
				// so every link followed from license.html opens outside this screen.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			}
		});
		
		String filePath = "file:///android_asset/license.html";
		Log.i(TAG, "access url:" + filePath);
		webview.loadUrl(filePath);
	}
	
	@Override
	public void onPause() {
		mIsShowLicense = false;
		synchronized (mPausedLock) {
			mPaused = true;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsShowLicense = true;
		synchronized (mPausedLock) {
			mPaused = false;
		}
	}	

}
