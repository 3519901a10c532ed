/*
 * Numeric status codes for the connection setup phases: handshake, send negotiation, receive
 * negotiation and full duplex. Within each group, a code ending in 1 means OK and a code ending in
 * 2 means NG.
 */
package jp.co.telvezo.oru.base;

public class OruStatus {
    public static final int INITALIZED = 0;

    // 認証状態
    public static final int HANDSHAKE = 100;
    public static final int HANDSHAKE_WAIT = 110;
    public static final int HANDSHAKE_OK = 111;
    public static final int HANDSHAKE_NG = 112;

    // 送信ネゴ状態
    public static final int NEGO_SEND = 710;
    public static final int NEGO_SEND_OK = 711;
    public static final int NEGO_SEND_NG = 712;

    // 受信ネゴ状態
    public static final int NEGO_RECV = 720;
    public static final int NEGO_RECV_OK = 721;
    public static final int NEGO_RECV_NG = 722;

    // 全二重状態
    public static final int FULL_DUPLEX = 810;
    public static final int FULL_DUPLEX_OK = 811;
    public static final int FULL_DUPLEX_NG = 812;

    // ほかの状態
    public static final int NEGO_SETUP = 700;
    public static final int FULL_DUPLEX_SETUP = 800;

    // NG状態のときだけリトライする
    public static boolean shouldRetry(int status)
    {
        // Any other value returns false, including HANDSHAKE_WAIT, the OK codes and integers not
        // defined here.
        switch (status) {
        case HANDSHAKE_NG:
        case NEGO_SEND_NG:
        case NEGO_RECV_NG:
        case FULL_DUPLEX_NG:
            return true;
        default:
            return false;
        }
    }

}
