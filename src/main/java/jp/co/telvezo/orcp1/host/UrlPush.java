/*
 * Holds the URL push contracts: a callback for create, destroy and push events, a builder that
 * supplies that callback with parameters, and an immutable parameter holder.
 */
package jp.co.telvezo.orcp1.host;

import jp.co.telvezo.orcp1.common.UrlPushConstants;

public class UrlPush {

    public static interface ICallback {
        void onCreate();
        void onDestroy();

        void onPush(String url);
    }

    public static interface IBuilder {
        ICallback getCallback();
        UrlPush.Param getParam();
    }

    public static class Param {
        public final int urlLength;

        public Param(int urlLength) {
            this.urlLength = urlLength;
        }

        public Param() {
            // Falls back to the shared default URL length.
            this(UrlPushConstants.UrlLength.DEFAULT);
        }
    }

}
