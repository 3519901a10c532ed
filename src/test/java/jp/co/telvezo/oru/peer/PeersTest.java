package jp.co.telvezo.oru.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvezo.orullpp01.ResId;

/** The operator peers as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class PeersTest implements Command.ICallback {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private final List<String> mEvents = new ArrayList<>();

    @Override
    public void onExecuteStarted() {
        mEvents.add("started");
    }

    @Override
    public void onExecuteFinished() {
        mEvents.add("finished");
    }

    @Override
    public void onShortcutExecuted() {
        mEvents.add("shortcut");
    }

    private Command.Result poll(Command command) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + 20000;
        Command.Result result;
        while ((result = command.onCheckExecuted()) == null && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
        }
        return result;
    }

    @Test
    public void commandRunsOnlyPermittedCommandsAndReportsWhatRan() throws Exception {
        Command command = new Command(mApp, this, ResId.service.commandNotPermitted(), ResId.service.commandResultTimeout());
        assertNull(command.onCheckExecuted());

        command.onExecuteStart("netstat -n", true);
        Command.Result result = poll(command);
        assertEquals(0, result.getProcessExitCode());
        assertTrue(result.getResult(), result.getResult().contains("Active"));
        assertEquals(List.of("started", "finished"), mEvents);

        command.onExecuteStart("rm -rf /tmp/none", true);
        result = command.onCheckExecuted();
        assertEquals(-1, result.getProcessExitCode());
        assertEquals(mApp.getString(ResId.service.commandNotPermitted()), result.getResult());
        assertNull(command.onCheckExecuted());

        command.onExecuteStart("[ANDROID]WirelessSettings", false);
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(mApp).getNextStartedActivity().getAction());
        assertTrue(command.onCheckExecuted() != null);
        assertNull(command.onCheckExecuted());
    }

    @Test
    public void urlPushOpensTheUrl() {
        final List<String> pushed = new ArrayList<>();
        new UrlPush(mApp, pushed::add).onPushed("https://support.example/help");
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://support.example/help", intent.getDataString());
        assertEquals(List.of("https://support.example/help"), pushed);
    }
}
