/*
 * Stand-in for the native methods of jp.co.telvezo.orcp1.common.Rtc (libtrtc's voice channel) that
 * the app calls, as a Robolectric shadow. The Rtc's object id is the task pointer
 * the engine made it for (Operator): a call the operator offers can be answered, and the local
 * audio switched, only in the states that allow it; the answers are recorded on the session.
 */
package engine;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.telvezo.orcp1.common.Rtc;

@Implements(className = "jp.co.telvezo.orcp1.common.Rtc", isInAndroidSdk = false)
public class ShadowRtc {
    private static final int TLV_OK = 0;
    private static final int TLV_ERROR = 1;
    private static final int OP_ANSWER = Rtc.Operation.ANSWER;

    @Implementation
    protected static int initAndroidGlobals(Context context) {
        return context == null ? TLV_ERROR : TLV_OK;
    }

    /** ANSWER while a call is offered; the audio track operations while connected. */
    @Implementation
    protected static int canOperate(long id, int op) {
        Operator.Task t = Operator.task(id);
        int state = t == null ? -1 : t.rtcState;
        boolean ok = op == OP_ANSWER ? state == Operator.RTC_ANSWER_READY
                : op > OP_ANSWER && state == Operator.RTC_CONNECTED;
        return ok ? TLV_OK : TLV_ERROR;
    }

    @Implementation
    protected int answer(long id) {
        Operator.Task t = Operator.task(id);
        if (t == null || canOperate(id, OP_ANSWER) != TLV_OK) {
            return TLV_ERROR;
        }
        t.op.reply("answer");
        t.op.later(u -> {
            Operator.rtcState(t, Operator.RTC_ANSWER_SENT);
            Operator.rtcState(t, Operator.RTC_CONNECTED);
            return null;
        });
        return TLV_OK;
    }

    @Implementation
    protected boolean setLocalPrimaryAudioTrackEnabled(long id, boolean enabled) {
        Operator.Task t = Operator.task(id);
        if (t == null) {
            return false;
        }
        t.op.reply("setLocalPrimaryAudioTrackEnabled " + enabled);
        return t.rtcState == Operator.RTC_CONNECTED;
    }
}
