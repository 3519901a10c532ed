/*
 * Keeps five app settings in one private SharedPreferences file: the automatic-proxy flag, the
 * proxy host and port, a UUID string and the agent-install-dialog flag. An AppPreferences value
 * holds them with final fields, and read loads one from the file. To change a setting, read a
 * value, build a new instance with the changed field and the rest copied over, and pass it to
 * write, which saves all five keys at once.
 */
package jp.co.telvezo.orullpp01;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String TAG = AppPreferences.class.getName();
    /**
     * The file name is the fully qualified class name, so renaming or moving the class points read
     * and write at a different, empty file.
     */
    private static final String SHARED_PREFERENCE_NAME = TAG;

    private static final String KEY_PROXY_PORT = "KEY_PROXY_PORT";
    private static final String KEY_PROXY_HOST = "KEY_PROXY_HOST";
    private static final String KEY_AUTOMATIC_PROXY_SETTING = "KEY_AUTOMATIC_PROXY_SETTING";
    private static final String KEY_UUID = "KEY_UUID";
    private static final String KEY_SHOW_AGENT_INSTALL_DIALOG = "KEY_SHOW_AGENT_INSTALL_DIALOG";

    public final boolean automaticProxySetting;
    public final String proxyHost;
    public final int proxyPort;
    public final String uuid;
    public final boolean showAgentInstallDialog;

    public AppPreferences(final boolean automaticProxySetting, final String proxyHost, final int proxyPort, final String uuid, final boolean showAgentInstallDialog) {
        super();

        this.automaticProxySetting = automaticProxySetting;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.uuid = uuid;
        this.showAgentInstallDialog = showAgentInstallDialog;
    }

    public static AppPreferences read(Context context) {
        SharedPreferences sp = getSharedPreferences(context);

        // Defaults for keys never written: automatic proxy on, empty host, port -1, empty UUID and
        // the install dialog shown. A fresh install therefore reads as (true, "", -1, "", true).
        boolean automaticProxySetting = sp.getBoolean(KEY_AUTOMATIC_PROXY_SETTING, true);
        String proxyHost = sp.getString(KEY_PROXY_HOST, "");
        int proxyPort = sp.getInt(KEY_PROXY_PORT, -1);
        String uuid = sp.getString(KEY_UUID, "");
        boolean showAgentInstallDialog = sp.getBoolean(KEY_SHOW_AGENT_INSTALL_DIALOG, true);

        return new AppPreferences(automaticProxySetting, proxyHost, proxyPort, uuid,  showAgentInstallDialog);
    }

    public static void write(final Context context, final AppPreferences value) {
        SharedPreferences sp = getSharedPreferences(context);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_PROXY_PORT, value.proxyPort);
        editor.putString(KEY_PROXY_HOST, value.proxyHost);
        editor.putBoolean(KEY_AUTOMATIC_PROXY_SETTING, value.automaticProxySetting);
        editor.putString(KEY_UUID, value.uuid);
        editor.putBoolean(KEY_SHOW_AGENT_INSTALL_DIALOG, value.showAgentInstallDialog);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
