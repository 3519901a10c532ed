package jp.co.telvezo.oru.peer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * URLプッシュ。
 */
public class UrlPush {

    public interface ICallback {

        void onUrlPushed(String url);

    }

    private static final String TAG = UrlPush.class.getSimpleName();

    private final Context mContext;

    private final ICallback mCallback;

    public UrlPush(Context context, ICallback callback) {
        mContext = context;
        mCallback = callback;
    }

    void onInitialized() {
        Log.v(TAG, "onInitialized");
    }

    /**
     * プッシュされたURLを開きます。
     * @param url URL
     */
    void onPushed(String url) {
        Log.v(TAG, String.format("onPushed(%s)", url));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        mCallback.onUrlPushed(url);
    }

    void onClosed() {
        Log.v(TAG, "onClosed");
    }

}
