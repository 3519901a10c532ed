package jp.co.telvezo.oru.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvezo.orullpp01.ResId;

/** The Command peer as the engine polls it (the jobs themselves run in OperatorJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class CommandTest implements Command.ICallback {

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

    @Test
    public void commandReportsAShortcutOnceAndNothingWhenNothingRan() {
        Command command = new Command(mApp, this, ResId.service.commandNotPermitted(), ResId.service.commandResultTimeout());
        assertNull(command.onCheckExecuted());

        command.onExecuteStart("[ANDROID]WirelessSettings", false);
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(mApp).getNextStartedActivity().getAction());
        assertEquals(List.of("shortcut"), mEvents);
        assertFalse(command.onCheckExecuted().IsCommand());
        assertNull(command.onCheckExecuted());
    }
}
