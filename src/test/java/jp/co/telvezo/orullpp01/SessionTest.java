package jp.co.telvezo.orullpp01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.PowerManager;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import engine.Operator;
import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.util.Preferences;

/** The session itself, through OruService on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final SupportSession s = new SupportSession();

    @After
    public void tearDown() {
        s.close();
    }

    @Test
    public void sessionOpensRetriesADroppedLinkAndEndsWithTheThankYou() throws Exception {
        s.open();
        assertTrue(SupportSession.until(() -> s.events.contains("onConnected"))); // told on the task thread after 810
        for (String param : new String[] {"1 3", "2 20", "3 0", "4 32768", "5 1"}) {
            assertNotNull(param, s.op.takeReply("pushDesktopSharingParam " + param));
        }
        String supporting = s.app.getString(R.string.notify_state_none) + "|";
        assertEquals(supporting, s.until(() -> supporting.equals(s.notice()) ? s.notice() : null));

        s.op.dropLink();
        assertTrue(s.op.awaitOpen()); // the task connects again
        s.op.endSession();
        String[] log = IntentFactory.getOperationLog(s.started(i -> IntentFactory.getMode(i) == IntentFactory.MODE_THANKYOU));
        assertTrue(Arrays.toString(log), Arrays.asList(log).containsAll(List.of(
                s.app.getString(R.string.notify_connected), s.app.getString(R.string.notify_reconnected))));
    }

    @Test
    public void notificationShowsTheStateAndTheElapsedTimeTheOperatorReports() throws Exception {
        Notification first = Robolectric.buildService(OruService.class).create().get() // as built, before any update
                .createRemoteSupportNotification().getNotification();
        assertEquals(s.app.getString(R.string.notify_channel_id), first.getChannelId());
        assertEquals(R.drawable.statusicon, first.icon);
        s.open();
        assertTrue(s.op.showTimer());
        String supporting = s.app.getString(R.string.notify_state_none);
        assertEquals(supporting + "|経過時間 0:00:01", s.until(() -> s.notice().endsWith("0:00:01") ? s.notice() : null));
        assertTrue(s.op.point(10, 10));
        String pointing = s.app.getString(R.string.notify_state_point_indicator);
        assertEquals(pointing + "|経過時間 0:00:02", s.until(() -> s.notice().endsWith("0:00:02") ? s.notice() : null));
        assertTrue(s.op.hideTimer());
        assertTrue(s.until(() -> s.notice().equals(pointing + "|")));
    }

    @Test
    public void acceptedRebootSavesTheSessionAndRebootsTheDevice() throws Exception {
        s.open();
        assertTrue(s.op.requestReboot(false));
        assertTrue(s.events.contains("onRebootRequested"));
        assertFalse(s.op.replies().toString().contains("permitReboot"));
        assertTrue(s.service.permitReboot(true));
        assertNotNull(s.op.takeReply("permitReboot true"));
        PowerManager power = s.app.getSystemService(PowerManager.class);
        assertEquals(List.of("rebooting"), s.until(() -> shadowOf(power).getRebootReasons().isEmpty() ? null
                : shadowOf(power).getRebootReasons()));
        assertEquals(s.op.id(), Preferences.pop(s.app).getEndPoint().getSessionId());
    }

    @Test
    public void escalationReservesANumberAndMovesTheSessionToTheNextOperator() throws Exception {
        s.open();
        assertTrue(s.op.escalate(7));
        String reported = s.op.takeReply("reportEscalationReceiptNumber ");
        assertEquals(2, s.web.receiptNumbers().size());
        String number = s.web.receiptNumbers().get(1);
        assertEquals("reportEscalationReceiptNumber " + Integer.parseInt(number), reported);

        Operator next = s.operator();
        s.web.takeCall(number, next.address(), next.port(), false, next.id());
        assertTrue(next.awaitOpen());
        assertNotNull(next.takeReply("reportEscalationDisabled"));
        s.op.endSession();
        assertNotNull(next.takeReply("reportEscalationEnabled"));
        assertTrue(next.requestRemoteControl(false, false)); // the app now answers the new operator
        assertNotNull(next.takeReply("permitRemoteControl true"));
        assertFalse(s.events.contains("onStopped"));
    }

    @Test
    public void interruptSavesTheSessionAndAsksForTheInterruptedScreen() throws Exception {
        s.open();
        assertTrue(s.op.interrupt());
        assertNotNull(s.started(i -> IntentFactory.getMode(i) == IntentFactory.MODE_INTERRUPT_SUPPORT));
        assertTrue(s.events.contains("onInterruptRequested"));
        assertTrue(s.op.replies().contains("close"));
        SessionState saved = Preferences.pop(s.app);
        assertEquals(s.op.port(), saved.getEndPoint().getPortNumber());
        assertTrue(saved.getOperationLog().contains(s.app.getString(R.string.notify_interrupt)));
    }

    @Test
    public void offeredVoiceCallIsAnsweredAndMutedAsTheUserSays() throws Exception {
        s.open();
        assertTrue(s.until(() -> s.app.getVoipConnectState() == OruApplication.RTC_VOIP_STATE_IDLE)); // the task's Rtc
        assertTrue(s.op.offerVoiceCall());
        assertTrue(s.until(() -> s.app.getVoipConnectState() == OruApplication.RTC_VOIP_STATE_ANSWER_READY));
        s.service.setVoipStateFromApp(0);
        assertNotNull(s.op.takeReply("answer"));
        assertTrue(s.until(() -> s.app.getVoipConnectState() == OruApplication.RTC_VOIP_STATE_CONNECTED));
        s.service.setVoipStateFromApp(1);
        assertNotNull(s.op.takeReply("setLocalPrimaryAudioTrackEnabled false"));
        assertTrue(s.until(s.app::getIsMuteOn));
        s.service.setVoipStateFromApp(2);
        assertNotNull(s.op.takeReply("setLocalPrimaryAudioTrackEnabled true"));
        assertTrue(s.until(() -> !s.app.getIsMuteOn()));
    }
}
