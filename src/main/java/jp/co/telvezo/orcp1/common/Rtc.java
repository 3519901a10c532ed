package jp.co.telvezo.orcp1.common;

import android.content.Context;

/**
 * リアルタイム通信クラス
 * <p>
 * このクラスのインスタンスメソッドは、状態によっては失敗します。
 * 操作の可否はそのメソッドを実行する前に{@link #canOperate(int)}によって確認することができます。
 * </p>
 */
public class Rtc {

    /**
     * Status that the int-returning native calls report on success. Every wrapper that compares
     * against it turns this value into true and any other code into false, so the particular
     * failure code never reaches the caller.
     */
    private static final int TLV_OK = 0;

    /**
     * C++側クラスを操作するためのオブジェクトID
     */
    private final long mObjectId;

    /**
     * オブジェクトIDを指定してインスタンスを生成します。
     * 
     * @param objectId オブジェクトID
     * @throws IllegalArgumentException objectIdが<code>0</code>である
     */
    private Rtc(long objectId) {
        // Zero is rejected so that mObjectId, which is passed to every native call, is never 0.
        // The constructor is private, so no other Java class can create an Rtc with new.
        if (objectId == 0) {
            throw new IllegalArgumentException("objectId is 0.");
        }
        mObjectId = objectId;
    }

    /**
     * 操作の可否を確認します。
     * 
     * @param operation 操作種別
     * @return true 可
     * @return false 不可
     * @see Operation
     */
    public boolean canOperate(int operation) {
        // This is a separate native call from the operation itself, so the state can change
        // between the check and the call; the operation's own return value remains the final
        // result. The Operation constants run from 0 through 9.
        return canOperate(mObjectId, operation) == TLV_OK;
    }

    /**
     * 音声のコーデック設定でiSACを優先することを宣言します<br>
     * この設定は設定している場合、相手もiSAC設定している場合iSACでの通話になります。
     * 
     * @param enableIsac iSACを優先して使う場合にtrueを指定します。
     * @return true 宣言成功
     * @return false 宣言失敗
     */
    public boolean configurePreferIsac16k(boolean enableIsac) {
        // Configuration calls like this one fall under Operation.CONFIGURE, so
        // canOperate(Operation.CONFIGURE) tells whether the current state allows them.
        return configurePreferIsac16k(mObjectId, enableIsac) == TLV_OK;
    }

    /**
     * リアルタイム通信メディアOfferの送信処理を自動で実行するかを設定します。
     * 
     * @param enable 自動実行するかを指定します
     * @return true 成功
     * @return false 失敗
     */
    public boolean configureAutoOfferEnabled(boolean enable) {
        return configureAutoOfferEnabled(mObjectId, enable) == TLV_OK;
    }

    /**
     * リアルタイム通信のOpenの受信処理を自動で実行するかを設定します。
     * 
     * @param enable 自動実行するかを指定します
     * @return true 成功
     * @return false 失敗
     */
    public boolean configureAutoAcceptEnabled(boolean enable) {
        return configureAutoAcceptEnabled(mObjectId, enable) == TLV_OK;
    }

    /**
     * リアルタイム通信のOfferの受信処理を自動で実行するか設定します。
     * 
     * @param enable 自動実行するかを指定します
     * @return true 成功
     * @return false 失敗
     */
    public boolean configureAutoAnswerEnabled(boolean enable) {
        return configureAutoAnswerEnabled(mObjectId, enable) == TLV_OK;
    }

    /**
     * リアルタイム通信がプロキシサーバーを介して通信をするように設定します。
     * 
     * @param proxyType　プロクシの種類を文字列で指定します。
     * @param proxyHost　プロクシのホスト名もしくはIPアドレスを文字列で指定します。
     * @param proxyPort  プロクシのポート番号を整数で指定します。
     * @param proxyUser　プロクシのユーザ名を文字列で指定します。
     * @param proxyPass　プロクシのパスワードを文字列で指定します。
     * @return true 成功
     * @return false 失敗
     */
    public boolean setProxy(String proxyType, String proxyHost, int proxyPort,
        String proxyUser, String proxyPass) {
        // Arguments are not checked in Java. Null strings, an empty host or a port outside 0 to
        // 65535 reach native code unchanged, and only the returned status shows whether they were
        // rejected.
        return setProxy(mObjectId, proxyType, proxyHost, proxyPort, proxyUser,
            proxyPass) == TLV_OK;
    }

    /**
     * リアルタイム通信セッションを開始します。
     * 
     * @param target 　通信対象のpeerIdを文字列で指定します。
     * @return true 開始に成功
     * @return false 開始に失敗
     */
    public boolean open(String target) {
        // target is not checked in Java. A true result covers only starting the request; later
        // progress uses Status values such as OPEN_REQUEST_SENDING and OPEN_REQUEST_SENT through
        // ICallback.onStateChanged.
        return open(mObjectId, target) == TLV_OK;
    }

    /**
     * リアルタイム通信セッションの開始要求を受理するか選択します。
     * 
     * @param allow 許諾するならtrue、拒否するならfalse
     * @return true 許諾または拒否に成功
     * @return false 許諾または拒否に失敗
     */
    public boolean accept(boolean allow) {
        // Applies to an incoming open request awaiting a reply (Status.OPEN_RESPONSE_PENDING). The
        // result reports only whether the reply went through, so a successful refusal also returns
        // true.
        return accept(mObjectId, allow) == TLV_OK;
    }

    /**
     * リアルタイム通信セッションのOfferを送信します。
     * 
     * @return true Offer送信に成功
     * @return false Offer送信に失敗
     */
    public boolean offer() {
        // Check canOperate(Operation.OFFER) first when the current state is not known, because a
        // wrong state also yields false.
        return offer(mObjectId) == TLV_OK;
    }

    /**
     * リアルタイム通信セッションのAnswerを送信します。
     * 
     * @return true Answer送信に成功
     * @return false Answer送信に失敗
     */
    public boolean answer() {
        // Same pattern as offer(), gated by Operation.ANSWER.
        return answer(mObjectId) == TLV_OK;
    }

    /**
     * リアルタイム通信セッションを切断します。
     * 
     * @return true 切断に成功
     * @return false 切断に失敗
     */
    public boolean hangUp() {
        // Gated by Operation.HANG_UP.
        return hangUp(mObjectId) == TLV_OK;
    }

    /**
     * リアルタイム通信セッションの自身の音声トラックの有効状態を取得します。
     * 
     * @param streamIndex ストリーム番号
     * @param trackIndex トラック番号
     * @return 有効状態
     */
    public boolean getLocalAudioTrackEnabled(int streamIndex, int trackIndex) {
        // Unlike the methods above, this returns the native boolean as is, with no TLV_OK
        // comparison, so no status code is available here. Both indexes reach native code without
        // a range check in Java. Gated by Operation.GET_LOCAL_AUDIO_TRACK_ENABLED.
        return getLocalAudioTrackEnabled(mObjectId, streamIndex, trackIndex);
    }

    /**
     * リアルタイム通信セッションの自身の音声トラックの有効状態を設定します。
     * 
     * @param streamIndex ストリーム番号
     * @param trackIndex トラック番号
     * @param enabled 有効状態
     * @return true 成功
     * @return false 失敗
     */
    public boolean setLocalAudioTrackEnabled(int streamIndex, int trackIndex,
        boolean enabled) {
        // Returns the native boolean directly rather than comparing with TLV_OK, and the indexes
        // are not range-checked in Java. Gated by Operation.SET_LOCAL_AUDIO_TRACK_ENABLED.
        return setLocalAudioTrackEnabled(mObjectId, streamIndex, trackIndex, enabled);
    }

    /**
     * リアルタイム通信セッションの対向の音声トラックの有効状態を取得します。
     * 
     * @param streamIndex ストリーム番号
     * @param trackIndex トラック番号
     * @return 有効状態
     */
    public boolean getRemoteAudioTrackEnabled(int streamIndex, int trackIndex) {
        // Same direct boolean return and unchecked indexes as the local variant; gated by
        // Operation.GET_REMOTE_AUDIO_TRACK_ENABLED.
        return getRemoteAudioTrackEnabled(mObjectId, streamIndex, trackIndex);
    }

    /**
     * リアルタイム通信セッションの対向の音声トラックの有効状態を設定します。
     * 
     * @param streamIndex ストリーム番号
     * @param trackIndex トラック番号
     * @param enabled 有効状態
     * @return true 成功
     * @return false 失敗
     */
    public boolean setRemoteAudioTrackEnabled(int streamIndex, int trackIndex,
        boolean enabled) {
        // Direct boolean return with unchecked indexes; gated by
        // Operation.SET_REMOTE_AUDIO_TRACK_ENABLED.
        return setRemoteAudioTrackEnabled(mObjectId, streamIndex, trackIndex, enabled);
    }

    /**
     * リアルタイム通信セッションの自身のプライマリ音声トラックの有効状態を取得します。
     * 
     * @return 有効状態
     */
    public boolean getLocalPrimaryAudioTrackEnabled() {
        // Takes no stream or track index, unlike getLocalAudioTrackEnabled, and returns the native
        // boolean directly.
        return getLocalPrimaryAudioTrackEnabled(mObjectId);
    }

    /**
     * リアルタイム通信セッションの自身のプライマリ音声トラックの有効状態を設定します。
     * 
     * @param enabled 有効状態
     * @return true 成功
     * @return false 失敗
     */
    public boolean setLocalPrimaryAudioTrackEnabled(boolean enabled) {
        // Returns the native boolean directly, with no TLV_OK comparison.
        return setLocalPrimaryAudioTrackEnabled(mObjectId, enabled);
    }

    /**
     * リアルタイム通信セッションの対向のプライマリ音声トラックの有効状態を取得します。
     * 
     * @return 有効状態
     */
    public boolean getRemotePrimaryAudioTrackEnabled() {
        // Takes no index and returns the native boolean directly.
        return getRemotePrimaryAudioTrackEnabled(mObjectId);
    }

    /**
     * リアルタイム通信セッションの対向のプライマリ音声トラックの有効状態を設定します。
     * 
     * @param enabled 有効状態
     * @return true 成功
     * @return false 失敗
     */
    public boolean setRemotePrimaryAudioTrackEnabled(boolean enabled) {
        // Returns the native boolean directly, with no TLV_OK comparison.
        return setRemotePrimaryAudioTrackEnabled(mObjectId, enabled);
    }

    /**
     * Rtc操作に関するコールバックです。
     */
    public interface ICallback {

        /**
         * Rtcのハンドルが割り当てられた際に呼ばれます。
         * 
         * @param handle 割り当てられたハンドル
         */
        void onCreate(Rtc handle);

        /**
         * Rtcのハンドルが解放された際に呼ばれます。
         */
        void onDestroy();

        /**
         * Rtcの状態が変化した際に呼び出されます。
         * 
         * @param oldState 変化前の状態
         * @param newState 変化後の状態
         * @see Rtc.Status
         */
        void onStateChanged(int oldState, int newState);
    }

    /**
     * リアルタイム通信可否判定で使用する操作種別
     * 
     * @see Rtc#canOperate(int)
     */
    public class Operation {
        /**
         * 設定系の操作
         */
        public static final int CONFIGURE = 0;

        /**
         * セッション開始要求を出す操作
         */
        public static final int OPEN = 1;

        /**
         * セッション開始要求を許可拒否する操作
         */
        public static final int ACCEPT = 2;

        /**
         * Offer送信する操作
         */
        public static final int OFFER = 3;

        /**
         * Answerを返す操作
         */
        public static final int ANSWER = 4;

        /**
         * 通話を切断する操作
         */
        public static final int HANG_UP = 5;

        /**
         * 自分の音声状態を取得する操作
         */
        public static final int GET_LOCAL_AUDIO_TRACK_ENABLED = 6;

        /**
         * 自分の音声状態を設定する操作
         */
        public static final int SET_LOCAL_AUDIO_TRACK_ENABLED = 7;

        /**
         * 対向の音声状態を取得する操作
         */
        public static final int GET_REMOTE_AUDIO_TRACK_ENABLED = 8;

        /**
         * 対向の音声状態を設定する操作
         */
        public static final int SET_REMOTE_AUDIO_TRACK_ENABLED = 9;

    }

    /**
     * Rtcの状態
     * 
     * @see Rtc.ICallback#onStateChanged(int, int)
     */
    public class Status {
        /**
         * 初期状態
         */
        public static final int INIT = 0x0;

        /**
         * 待機状態
         */
        public static final int IDLE = 0x1;

        /**
         * Openの送信中状態
         */
        public static final int OPEN_REQUEST_SENDING = 0x2;

        /**
         * Openの送信済み状態
         */
        public static final int OPEN_REQUEST_SENT = 0x3;

        /**
         * Openの受信後のユーザ応答待ち状態
         */
        public static final int OPEN_RESPONSE_PENDING = 0x4;

        /**
         * OpenResponseの送信中状態
         */
        public static final int OPEN_RESPONSE_SENDING = 0x5;

        /**
         * OpenResponseの送信済み状態
         */
        public static final int OPEN_RESPONSE_SENT = 0x6;

        /**
         * 接続が拒否された状態
         */
        public static final int OPEN_DENIED = 0x7;

        /**
         * 未サポートにより接続に失敗した状態
         */
        public static final int OPEN_FAILED_NOT_SUPPORTED = 0x8;

        /**
         * 予期しない理由で接続に失敗した状態
         */
        public static final int OPEN_FAILED_UNEXPECTED = 0x9;

        /**
         * 接続が承認された状態
         */
        public static final int OPEN_ACCEPTED = 0xa;

        /**
         * セッション開始準備完了状態
         */
        public static final int OPENED = 0xb;

        /**
         * Offer発行待ち状態
         */
        public static final int OFFER_PENDING = 0xc;

        /**
         * Offer送信用キュー追加状態
         */
        public static final int OFFER_QUEUED = 0xd;

        /**
         * Offer 送信中状態
         */
        public static final int OFFER_SENDING = 0xe;

        /**
         * Offer 送信完了状態
         */
        public static final int OFFER_SENT = 0xf;

        /**
         * Answer準備完了状態
         */
        public static final int ANSWER_READY = 0x10;

        /**
         * Answer発行待ち状態
         */
        public static final int ANSWER_PENDING = 0x11;

        /**
         * Answer送信用キュー追加状態
         */
        public static final int ANSWER_QUEUED = 0x12;

        /**
         * Answerの送信中状態
         */
        public static final int ANSWER_SENDING = 0x13;

        /**
         * Answerの送信完了状態
         */
        public static final int ANSWER_SENT = 0x14;

        /**
         * Offer側のICE発行待ち状態
         */
        public static final int OFFER_ICE_PENDING = 0x15;

        /**
         * Offer側のICE送信中状態
         */
        public static final int OFFER_ICE_SENDING = 0x16;

        /**
         * Offer側のICE送信完了状態
         */
        public static final int OFFER_ICE_SENT = 0x17;

        /**
         * Offer側のICE接続中状態
         */
        public static final int OFFER_ICE_CONNECTING = 0x18;

        /**
         * Answer側のICE発行待ち状態
         */
        public static final int ANSWER_ICE_PENDING = 0x19;

        /**
         * Answer側のICE送信中状態
         */
        public static final int ANSWER_ICE_SENDING = 0x1a;

        /**
         * Answer側のICE送信完了状態
         */
        public static final int ANSWER_ICE_SENT = 0x1b;

        /**
         * Answer側のICE接続中状態
         */
        public static final int ANSWER_ICE_CONNECTING = 0x1c;

        /**
         * セッション廃棄状態
         */
        public static final int RETIRED = 0x1d;

        /**
         * セッションが正常に接続完了した状態
         */
        public static final int CONNECTED = 0x1e;

        /**
         * セッションが正常に切断完了した状態
         */
        public static final int DISCONNECTED = 0x1f;

        /**
         * 自分がセッションを切断した状態
         */
        public static final int HANG_UP_BY_SELF = 0x20;

        /**
         * 相手からセッションを切断された状態
         */
        public static final int HANG_UP_BY_PEER = 0x21;

        /**
         * セッションでエラーが発生した状態
         */
        public static final int ERROR = 0x22;
    }

    /**
     * 指定された状態コードを文字列に変換します。
     * 
     * @param statusCode 状態コード
     * @return 状態コードの文字列表現
     */
    public static native String statusString(int statusCode);

    /**
     * ライブラリ内部のグローバル変数等を初期化します。
     * 
     * @param context コンテキスト
     * @return 0以外 エラー
     */
    public static native int initAndroidGlobals(Context context);

    /**
     * ライブラリ内部のグローバル変数等を解放します。
     */
    public static native void finAndroidGlobals();

    /**
     * メソッド実行の可否を判定します。
     * 
     * @param nativeObjectId ObjectId
     * @param nativeOpKind 操作種別
     * @return TLV_OK 可
     * @return TLV_OK以外 不可
     * @see #canOperate(int)
     */
    private static native int canOperate(long nativeObjectId, int nativeOpKind);

    /**
     * {@link #configurePreferIsac16k(boolean)}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param enableIsac iSACを優先して使う場合にtrueを指定します。
     * @return TLV_OK 宣言成功
     */
    private native int configurePreferIsac16k(long nativeObjectId, boolean enableIsac);

    /**
     * {@link #configureAutoOfferEnabled(boolean)}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param autoOfferEnabled 自動でofferを送る場合はtrueを指定します
     * @return TLV_OK 成功
     */
    private native int configureAutoOfferEnabled(long nativeObjectId,
        boolean autoOfferEnabled);

    /**
     * {@link #configureAutoAcceptEnabled(boolean)}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param autoAcceptEnabled 自動で返答をする場合trueを指定します。
     * @return TLV_OK 成功
     */
    private native int configureAutoAcceptEnabled(long nativeObjectId,
        boolean autoAcceptEnabled);

    /**
     * {@link #configureAutoAnswerEnabled(boolean)}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param autoAnswerEnabled 自動でanswerを返す場合に指定します。
     * @return TLV_OK 成功
     */
    private native int configureAutoAnswerEnabled(long nativeObjectId,
        boolean autoAnswerEnabled);

    /**
     * {@link #setProxy(String, String, int, String, String)}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param proxyType プロクシの種類
     * @param proxyHost プロクシのホスト名もしくはIPアドレス
     * @param proxyPort プロクシのポート番号
     * @param proxyUser プロクシのユーザ名
     * @param proxyPass プロクシのパスワード
     * @return TLV_OK 成功
     */
    private native int setProxy(long nativeObjectId, String proxyType, String proxyHost,
        int proxyPort,
        String proxyUser, String proxyPass);

    /**
     * {@link #open(String)}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param peerid 通信対象の peerid
     * @return TLV_OK 開始成功
     */
    private native int open(long nativeObjectId, String peerid);

    /**
     * {@link #accept(boolean)}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param allow 返答種別
     * @return TLV_OK 成功
     */
    private native int accept(long nativeObjectId, boolean allow);

    /**
     * {@link #offer()}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @return TLV_OK 成功
     */
    private native int offer(long nativeObjectId);

    /**
     * {@link #answer()}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @return TLV_OK 成功
     */
    private native int answer(long nativeObjectId);

    /**
     * {@link #hangUp()}をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @return TLV_OK 成功
     */
    private native int hangUp(long nativeObjectId);

    /**
     * {@link #getLocalAudioTrackEnabled(int, int)}
     * をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param streamIndex ストリーム番号
     * @param trackIndex トラック番号
     * @return 有効状態
     */
    private native boolean getLocalAudioTrackEnabled(long nativeObjectId, int streamIndex,
        int trackIndex);

    /**
     * {@link #setLocalAudioTrackEnabled(int, int, boolean)}
     * をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param streamIndex ストリーム番号
     * @param trackIndex トラック番号
     * @param enabled 有効状態
     * @return true 成功
     * @return false 失敗
     */
    private native boolean setLocalAudioTrackEnabled(long nativeObjectId, int streamIndex,
        int trackIndex,
        boolean enabled);

    /**
     * {@link #getRemoteAudioTrackEnabled(int, int)}
     * をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param streamIndex ストリーム番号
     * @param trackIndex トラック番号
     * @return 有効状態
     */
    private native boolean getRemoteAudioTrackEnabled(long nativeObjectId, int streamIndex,
        int trackIndex);

    /**
     * {@link #setRemoteAudioTrackEnabled(int, int, boolean)}
     * をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param streamIndex ストリーム番号
     * @param trackIndex トラック番号
     * @param enabled 有効状態
     * @return true 成功
     * @return false 失敗
     */
    private native boolean setRemoteAudioTrackEnabled(long nativeObjectId, int streamIndex,
        int trackIndex,
        boolean enabled);

    /**
     * {@link #getLocalPrimaryAudioTrackEnabled()}
     * をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @return 有効状態
     */
    private native boolean getLocalPrimaryAudioTrackEnabled(long nativeObjectId);

    /**
     * {@link #setLocalPrimaryAudioTrackEnabled(boolean)}
     * をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @param enabled 有効状態
     * @return true 成功
     * @return false 失敗
     */
    private native boolean setLocalPrimaryAudioTrackEnabled(long nativeObjectId,
        boolean enabled);

    /**
     * {@link #getRemotePrimaryAudioTrackEnabled()}
     * をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId objectId
     * @return 有効状態
     */
    private native boolean getRemotePrimaryAudioTrackEnabled(long nativeObjectId);

    /**
     * {@link #setRemotePrimaryAudioTrackEnabled(boolean)}
     * をネイティブコード用にラップしたメソッドです。
     * 
     * @param nativeObjectId ネイティブコードのクラスを操作するためのオブジェクトID
     * @param enabled 有効状態
     * @return true 成功
     * @return false 失敗
     */
    private native boolean setRemotePrimaryAudioTrackEnabled(long nativeObjectId,
        boolean enabled);

}
