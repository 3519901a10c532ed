/*
 * Shows the license agreement during remote operation, using the same layout and address logic as
 * EulaViewActivity. It has no close broadcast: mReceiver is declared but never assigned or
 * registered. onPause and onResume update both mIsShowEula and the inherited mPaused flag, writing
 * mPaused under mPausedLock.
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
 *
 * 遠隔操作時、エンドユーザ使用許諾契約書画面。
 *
 */
public class RemoteSupportEulaViewActivity extends RemoteSupportControlActivity {
   private static final String TAG = RemoteSupportEulaViewActivity.class.getSimpleName();

    /** broadcast受信設定. (受信時の処理を記述) */
    BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the findViewById calls in this method and in setWebView.
        setContentView(R.layout.eulaview);

        getActionBar().hide();
        setBackKeyAsAbort(false);

        View view = findViewById(R.id.screenIdTextView);
        // The instanceof test also rejects null, so a missing label is skipped.
        if (view != null && view instanceof TextView) {
            ((TextView)view).setText(getString(R.string.screen_id_eulaview));
        }

        setWebView();
    }

    private void setWebView() {
        WebView wv = (WebView)findViewById(R.id.eulaview_web);

        // Overview mode with a wide viewport fits the whole page width on screen.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setVerticalScrollbarOverlay(true);

        // strings.xmlを使用して取得する
        String url = getString(R.string.webapi_eula_url, getString(R.string.webapi_eula_locale));

        wv.setWebViewClient(new WebViewClient() {
            // After a load error, an empty document replaces the WebView's error page.
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // エラーメッセージ削除
                view.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);

            }

            // Returning true after the ACTION_VIEW intent keeps links out of this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // URLをクリックした際にブラウザを表示
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            }
        });

        if (url.length() == 0) {
            // strings.xmlを使用して取得する
            url = "file:///android_asset/index_" + getString(R.string.webapi_eula_locale) + ".html";

            Log.i(TAG, "access url:" + url);

            wv.loadUrl(url);
        }
        else {
            wv.loadUrl(url);
        }
    }

    @Override
    public void onPause() {
        // Both flags are cleared before super.onPause, so base pause code already sees the screen
        // as hidden and paused.
        mIsShowEula = false;

        synchronized (mPausedLock) {
            mPaused = true;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both flags change only after super.onResume, so base resume code still sees the screen
        // as paused.
        mIsShowEula = true;

        synchronized (mPausedLock) {
            mPaused = false;
        }
    }
}
