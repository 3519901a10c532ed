/*
 * Maps fixed shortcut names to intents that open Android system settings screens, and launches
 * them on request. The constructor fills the map through setup, which registers each entry with
 * one of the add overloads; every intent goes through decorateIntent before it is stored. exec
 * looks a name up and starts its activity from the stored context. It returns 0 on success and 8
 * when the name is unknown or no activity handles the intent.
 */
package jp.co.telvezo.ore1.host.shell;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;

import jp.co.telvezo.android.OsVersion;
import jp.co.telvezo.orcp1.host.Shell;

/**
 * Basic IShellShortcut implementation
 */
public class ShellShortcut implements Shell.IShellShortcut {
    private static final String TAG = "ShortcutShell";
    private final Context mContext;
    private final HashMap<String, Intent> mShortcutIntents;

    public ShellShortcut(Context context) {
        // The context is checked at once, because every exec starts activities through it.
        if (context == null)
            throw new NullPointerException("context is null.");
        mContext = context;
        mShortcutIntents = new HashMap<String,Intent>();
        // setup runs inside the constructor, so a subclass override executes before that
        // subclass's own field initializers.
        setup();
    }
    
    protected void setup() {
        add("[ANDROID]WirelessSettings",
        		Settings.ACTION_WIRELESS_SETTINGS);
        add("[ANDROID]CallFeaturesSetting",
                "com.android.phone", "com.android.phone.CallFeaturesSetting");
        add("[ANDROID]SoundSettings",
        		Settings.ACTION_SOUND_SETTINGS);
        add("[ANDROID]DisplaySettings",
        		Settings.ACTION_DISPLAY_SETTINGS);
        add("[ANDROID]SecuritySettings",
        		Settings.ACTION_SECURITY_SETTINGS);
        add("[ANDROID]ApplicationSettings",
        		Settings.ACTION_APPLICATION_SETTINGS);
        add("[ANDROID]ManageAccountsSettings",
				Settings.ACTION_SYNC_SETTINGS);
        add("[ANDROID]PrivacySettings",
        		Settings.ACTION_PRIVACY_SETTINGS);
        add("[ANDROID]Memory",
        		Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        add("[ANDROID]AccessibilitySettings",
        		Settings.ACTION_ACCESSIBILITY_SETTINGS);
        add("[ANDROID]DateTimeSettings",
        		Settings.ACTION_DATE_SETTINGS);
        add("[ANDROID]DeviceInfoSettings",
        		Settings.ACTION_DEVICE_INFO_SETTINGS);
        // On Honeycomb or newer, the language and voice entries both open the combined input
        // method and language activity; older releases use two separate activities.
        if (OsVersion.isHoneycombOrNewer()) {
            add("[ANDROID]LanguageSettings",
                    "com.android.settings", "com.android.settings.Settings$InputMethodAndLanguageSettingsActivity");
            add("[ANDROID]VoiceInputOutputSettings",
                    "com.android.settings", "com.android.settings.Settings$InputMethodAndLanguageSettingsActivity");
        }
        else {
            add("[ANDROID]LanguageSettings",
                    "com.android.settings", "com.android.settings.LanguageSettings");
            add("[ANDROID]VoiceInputOutputSettings",
                    "com.android.settings", "com.android.settings.VoiceInputOutputSettings");
        }
    }
    
    protected void add(String shortcut, String action) {
       add(shortcut, new Intent(action));
    }
    
    /**
     * Explicit component entries use ACTION_MAIN aimed at a named package and class, which may not
     * exist on every device.
     */
    protected void add(String shortcut, String pkg, String cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(pkg, cls);
        add(shortcut, intent);
    }
    
    /**
     * Adding under an existing name replaces the earlier intent, so the last registration wins.
     */
    protected void add(String shortcut, Intent intent) {
        decorateIntent(shortcut, intent);
        mShortcutIntents.put(shortcut, intent);
    }
    
    protected void decorateIntent(String shortcut, Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context. FLAG_ACTIVITY_NO_HISTORY keeps the settings screen off the back stack once the
        // user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
    }

    /**
     * backend implementation of Shell::exec()
     */
    @Override
    public int exec(String shortcut) {
        Log.d(TAG, String.format("exec(%s)", shortcut));
        Intent intent = mShortcutIntents.get(shortcut);
        if (intent == null) {
            // The same code, 8, covers both an unknown name and a failed launch, so callers cannot
            // tell them apart.
            return 8;
        }
        try {
            // An absent target package or class raises ActivityNotFoundException, which is caught
            // below.
            mContext.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity() failed." + e);
            return 8;
        }
        return 0;
    }

}
