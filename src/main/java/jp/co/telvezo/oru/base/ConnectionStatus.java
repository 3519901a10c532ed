/*
 * Tracks a connection lifecycle as an int state machine that separates a first connection attempt
 * from a reconnection after having been connected, and reports each transition to a required
 * callback. notifyConnecting, notifyConnected and notifyDisconnected are the only inputs. Each
 * returns true when it changed the state and false when it left it alone. Example: NOT_CONNECTED,
 * connecting gives CONNECTING, disconnected gives CONNECT_NG, connecting gives CONNECT_MORE,
 * connected gives CONNECT_OK, disconnected gives DISCONNECTED, and connecting gives RECONNECTING.
 */
package jp.co.telvezo.oru.base;

public class ConnectionStatus {
    public interface ICallback {
        void onConnectionStatusChanged(int oldStatus, int newStatus);
    }

    public static final int NOT_CONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECT_OK = 2;
    public static final int CONNECT_NG = 3;
    public static final int CONNECT_MORE = 4;
    public static final int RECONNECTING = 5;
    public static final int RECONNECT_OK = 6;
    public static final int RECONNECT_NG = 7;
    public static final int RECONNECT_MORE = 8;
    public static final int DISCONNECTED = 9;

    private final ICallback mCallback;
    private int mStatus = NOT_CONNECTED;

    public ConnectionStatus(ICallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must be not null.");
        }

        mCallback = callback;
    }

    /**
     * A retry after a failure goes to a *_MORE state, so a repeated attempt can be told apart from
     * the first one. Calls made while an attempt is running or while connected are ignored.
     */
    public boolean notifyConnecting() {
        switch (mStatus) {
            case CONNECT_NG:
                setStatus(CONNECT_MORE);
                return true;
            case NOT_CONNECTED:
                setStatus(CONNECTING);
                return true;
            case DISCONNECTED:
                setStatus(RECONNECTING);
                return true;
            case RECONNECT_NG:
                setStatus(RECONNECT_MORE);
                return true;
            default:
                break;
        }

        // 上記以外の場合は状態遷移なし
        return false;
    }

    public boolean notifyConnected() {
        return notifyConnectResult(true);
    }

    /**
     * While connected this is a disconnection. During an attempt it counts as a failure, giving
     * CONNECT_NG or RECONNECT_NG.
     */
    public boolean notifyDisconnected() {
        switch (mStatus) {
            case CONNECT_OK:
            case RECONNECT_OK:
                setStatus(DISCONNECTED);
                return true;
        }

        return notifyConnectResult(false);
    }

    /**
     * Keeps the first-connection or reconnection path and only picks OK or NG within it.
     */
    private boolean notifyConnectResult(boolean success) {
        switch (mStatus) {
            case CONNECTING:
            case CONNECT_MORE:
                setStatus(success ? CONNECT_OK : CONNECT_NG);
                return true;
            case RECONNECTING:
            case RECONNECT_MORE:
                setStatus(success ? RECONNECT_OK : RECONNECT_NG);
                return true;
            default:
                break;
        }

        // 上記以外の場合は状態遷移なし
        return false;
    }

    private void setStatus(int newStatus) {
        final int oldStatus = mStatus;

        // The field is updated before the callback runs, so a notify call made from inside the
        // callback starts from newStatus.
        mStatus = newStatus;
        mCallback.onConnectionStatusChanged(oldStatus, newStatus);
    }
}
