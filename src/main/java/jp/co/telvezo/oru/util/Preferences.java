/*
 * Saves one SessionState into a private SharedPreferences file and reads it back once. put()
 * writes the function id, the permanent-acceptance flag, the operation log and the four endpoint
 * fields in a single editor commit. pop() reads them through get(), which checks the endpoint
 * fields. It then clears the whole file whatever the read produced, so a saved state lasts for at
 * most one pop(). The operation log is stored as one newline-joined string and split back into a
 * list on read.
 */
package jp.co.telvezo.oru.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;

public class Preferences {
    private static final String TAG = "Preferences";

    private static final String NAME_ADDRESS = "address";
    private static final String NAME_PORT = "port";
    private static final String NAME_USES_RELAY = "usesRelay";
    private static final String NAME_SESSION_ID = "sessionId";
    private static final String NAME_ACTIVE_FUNCTION = "activeFunction";
    private static final String NAME_ACCEPTS_REMOTE_CONTROL_PERMANENTLY = "acceptsRemoteControlPermanently";
    private static final String NAME_OPERATION_LOG = "operationLog";

    /**
     * Returns the result of commit(), which is false when the write could not be persisted. Both
     * arguments must be non-null or IllegalArgumentException is thrown.
     */
    public static boolean put(Context context, SessionState state) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }

        if (state == null) {
            throw new IllegalArgumentException("ep must be not null.");
        }

        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        put(editor, state);

        return editor.commit();
    }

    public static SessionState pop(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }

        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Read failures are logged and become a null result. If nothing was saved, the address
        // reads as "", get() throws InternalError, and pop() returns null.
        SessionState state = null;
        try{
            state = get(prefs);
        } catch (ClassCastException e) {
            Log.d(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.toString());
        } catch (InternalError e) {
            Log.d(TAG, e.toString());
        }

        // The file is cleared even when the read failed, so a bad entry is dropped and not read
        // again. After the context check, a failed clear commit is the only error pop() itself
        // raises.
        if (editor.clear().commit() == false) {
            throw new InternalError("failed to clear SharedPreferences.");
        }

        return state;
    }

    /**
     * put(), pop() and the state read by get() all share this one file name, which ties a saved
     * state to the next pop().
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("sessionState", Context.MODE_PRIVATE);
    }

    private static void put(SharedPreferences.Editor editor, SessionState state)
    {
        editor.putInt(NAME_ACTIVE_FUNCTION, state.getActiveFunction());
        editor.putBoolean(NAME_ACCEPTS_REMOTE_CONTROL_PERMANENTLY, state.getAcceptesRemoteControlPermanently());
        // The order of these writes has no effect, since every edit lands in the single commit
        // made by the caller.
        put(editor, state.getOperationLog());
        put(editor, state.getEndPoint());
    }

    private static void put(SharedPreferences.Editor editor, OperatorEndPoint ep) {
        editor.putString(NAME_ADDRESS, ep.getAddress());
        editor.putInt(NAME_PORT, ep.getPortNumber());
        editor.putBoolean(NAME_USES_RELAY, ep.getUsesRelay());
        editor.putString(NAME_SESSION_ID, ep.getSessionId());
    }

    private static void put(SharedPreferences.Editor editor, List<String> operationLog)
    {
        // An empty log removes the key instead of storing text. get() then reads null, and
        // splitOperationLog() returns an empty list.
        if (operationLog.size() > 0) {
            editor.putString(NAME_OPERATION_LOG, concatenateOperationLog(operationLog));
        } else {
            editor.remove(NAME_OPERATION_LOG);
        }
    }

    /**
     * 保存されたセッション状態を読み出す。値が不正な場合はInternalErrorを発生させる。
     */
    public static SessionState get(SharedPreferences prefs) throws ClassCastException, IllegalArgumentException, InternalError {
        // Address, port and session ID are required. A missing key falls back to a default that
        // fails its check below and raises InternalError.
        String address = prefs.getString(NAME_ADDRESS, "");
        if (address.equals("")) {
            throw new InternalError(String.format("%s is bad format.", NAME_ADDRESS));
        }

        int port = prefs.getInt(NAME_PORT, 0);
        // Valid ports are 1 to 65535. For example, 0 (the missing-key default) and 65536 are both
        // rejected.
        if ((port <= 0) || (port >= 65536)) {
            throw new InternalError(String.format("%s is bad format.", NAME_PORT));
        }

        boolean usesRelay = prefs.getBoolean(NAME_USES_RELAY, false);

        String sessionId = prefs.getString(NAME_SESSION_ID, "");
        if (sessionId.equals("")) {
            throw new InternalError(String.format("%s is bad format.", NAME_SESSION_ID));
        }

        // A missing function id reads as 0 and a missing permanent-acceptance flag as true;
        // neither value is checked.
        int activeFunction = prefs.getInt(NAME_ACTIVE_FUNCTION, 0);

        boolean acceptsRemoteControlPermanently = prefs.getBoolean(
            NAME_ACCEPTS_REMOTE_CONTROL_PERMANENTLY, true);

        String concatedOperationLog = prefs.getString(NAME_OPERATION_LOG, null);

        return new SessionState(
            new OperatorEndPoint(address, port, usesRelay, sessionId),
            activeFunction,
            acceptsRemoteControlPermanently,
            splitOperationLog(concatedOperationLog)
        );
    }

    /**
     * Joins entries with "\n": [a, b] becomes "a\nb". An entry that itself contains a newline
     * comes back as separate entries after splitOperationLog().
     */
    private static String concatenateOperationLog(List<String> operationLog)
    {
        StringBuilder builder = new StringBuilder();

        for (String s : operationLog) {
            if (builder.length() > 0) {
                builder.append("\n");
            }

            builder.append(s);
        }

        return builder.toString();
    }

    private static List<String> splitOperationLog(String concatedOperationLog)
    {
        LinkedList<String> ret = new LinkedList<String>();

        if (concatedOperationLog != null) {
            // split() drops trailing empty strings and the length check drops inner ones, so empty
            // entries do not survive a round trip: [a, "", b] comes back as [a, b].
            for (String s : concatedOperationLog.split("\n")) {
                if (s.length() > 0) {
                    ret.add(s);
                }
            }
        }

        return ret;
    }
}
