/*
 * A serializable snapshot of a session: the operator endpoint, the active function, whether remote
 * control is accepted permanently, and the operation log. Serialization succeeds only if the
 * endpoint and the list contents are serializable too.
 */
package jp.co.telvezo.oru.base;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import jp.co.telvezo.oru.webapi.OperatorEndPoint;

public class SessionState implements Serializable {
    private static final long serialVersionUID = 1L;

    private final OperatorEndPoint mEndPoint;
    private final int mActiveFunction;
    private final boolean mAcceptsRemoteControlPermanently;
    private final List<String> mOperationLog;

    public SessionState(OperatorEndPoint ep, int activeFunction, boolean acceptesRemoteControlPermanently, List<String> operationLog) {
        if (ep == null) {
            throw new IllegalArgumentException("ep must be not null.");
        }
        // Only NONE, REMOTE_CONTROL, DESKTOP_PAINT and POINT_INDICATOR are accepted. The file and
        // file-list transfer codes throw IllegalArgumentException.
        switch (activeFunction) {
            case FunctionStatus.NONE:
            case FunctionStatus.REMOTE_CONTROL:
            case FunctionStatus.DESKTOP_PAINT:
            case FunctionStatus.POINT_INDICATOR:
                break;

            default:
                throw new IllegalArgumentException("unexpected activeFunction.");
        }
        if (operationLog == null) {
            throw new IllegalArgumentException("ep must be not null.");
        }

        mEndPoint = ep;
        mActiveFunction = activeFunction;
        mAcceptsRemoteControlPermanently = acceptesRemoteControlPermanently;
        // The list is stored by reference, so the caller and getOperationLog share one mutable
        // list.
        mOperationLog = operationLog;
    }

    /**
     * Starts with no active function, no permanent acceptance and an empty mutable LinkedList.
     */
    public SessionState(OperatorEndPoint ep) {
        this(ep, FunctionStatus.NONE, false, new LinkedList<String>());
    }

    public OperatorEndPoint getEndPoint() {
        return mEndPoint;
    }

    public int getActiveFunction() {
        return mActiveFunction;
    }

    public boolean getAcceptesRemoteControlPermanently() {
        return mAcceptsRemoteControlPermanently;
    }

    public List<String> getOperationLog() {
        return mOperationLog;
    }
}
