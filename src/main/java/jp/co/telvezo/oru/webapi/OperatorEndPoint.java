package jp.co.telvezo.oru.webapi;

import java.io.Serializable;

/**
 * キーボード・マウスの接続先を表すクラス。
 *
 *
 */
public class OperatorEndPoint implements Serializable  {
    /**
     * Serialized instances read back compatibly only while this value and the field set match.
     */
    private static final long serialVersionUID = 1L;

    /**
     * インスタンスを作成する。
     *
     * @param address IPアドレス
     * @param portNumber ポート番号
     * @param usesRelay リレーを使う場合はtrue、そうでない場合はfalse
     * @param sessionId リレーのセッションID
     */
    public OperatorEndPoint(String address, int portNumber, boolean usesRelay, String sessionId) {
        // No validation here. Preferences.get() checks address, port and session ID only when
        // reading stored state.
        mAddress = address;
        mPortNumber = portNumber;
        mUsesRelay = usesRelay;
        mSessionId = sessionId;
    }

    /**
     * IPアドレスを取得する。
     *
     * @return IPアドレス
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * ポート番号を取得する。
     *
     * @return ポート番号
     */
    public int getPortNumber() {
        return mPortNumber;
    }

    /**
     * リレーを使うかを取得する。
     *
     * @return リレーを使う場合はtrue、そうでない場合はfalse
     */
    public boolean getUsesRelay() {
        return mUsesRelay;
    }

    /**
     * リレーのセッションIDを取得する。
     *
     * @return セッションID
     */
    public String getSessionId() {
        return mSessionId;
    }

    private String mAddress;
    private int mPortNumber;
    private boolean mUsesRelay;
    private String mSessionId;
}
