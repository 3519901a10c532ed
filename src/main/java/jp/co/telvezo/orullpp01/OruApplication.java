/*
 * Holds app-wide state: it loads a native library when the class loads, builds the list of
 * screen-access contexts, and keeps plain unsynchronized fields for proxy settings, VoIP call
 * state, mute, file list transfer dialog flags and an extra intent. createOdaContexts puts a
 * remote accessibility context first when a service answers the configured action, followed by
 * media projection, system and RCS contexts. initOdaContexts and terminateOdaContexts forward to
 * the static setup and teardown of the two context types that keep static state.
 */
package jp.co.telvezo.orullpp01;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.Log;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.rcs.OdaContextRcs;
import jp.co.telvezo.oda.remote.client.accessibility.OdaContextRemoteAccessibility;
import jp.co.telvezo.oda.system.OdaContextSystem;

public class OruApplication extends Application {
    private final static String TAG = "OruApplication";
    /**
     * VoIP state codes stored by setVoipConnectState; the field starts at RTC_VOIP_STATE_INVALID
     * (-1) until a state is set.
     */
    public static final int RTC_VOIP_STATE_IDLE = 1;
    public static final int RTC_VOIP_STATE_ANSWER_READY = 2;
    public static final int RTC_VOIP_STATE_CONNECTING = 3;
    public static final int RTC_VOIP_STATE_CONNECTED = 4;
    public static final int RTC_VOIP_STATE_DISCONNECTED = 5;
    public static final int RTC_VOIP_STATE_INITIALIZED = 0;
    public static final int RTC_VOIP_STATE_INVALID = -1;

    static {
        // Runs once when the class initializes, before any instance exists; if the library cannot
        // load, System.loadLibrary throws UnsatisfiedLinkError and class setup fails.
        System.loadLibrary("oda_svc");
    }
    private ProxyProperties mProxyProperties = new ProxyProperties();
    private String mServiceClassName;
    private String mPackageName;
    /**
     * Stored and returned as is; null until setExtraIntent is called.
     */
    private Intent mExtraIntent = null;

    private boolean mFileListTransferPermissionNextConfirmFlag = false;
    /**
     * Starts true and changes only through its setter.
     */
    private boolean mIsFirstFileListTransferPermissionDialog = true;
    
    private int mVoipConnectState = RTC_VOIP_STATE_INVALID;
    
	private boolean mIsMute = false;

    public Intent getExtraIntent() {
        return mExtraIntent;
    }

    public void setExtraIntent(Intent extraIntent) {
        mExtraIntent = extraIntent;
    }

    /**
     * Passes null intent, handler and callback, so the media projection context has no permission
     * intent to start a projection with.
     */
    public IOdaContext[] createOdaContexts() {
        return createOdaContexts(null, null, null);
    }

    public IOdaContext[] createOdaContexts(
        Intent mediaProjectionIntent, Handler handler,
        MediaProjection.Callback callback) {

        String action = getString(R.string.accessibility_service_agent_action);

        IOdaContext odaContextForRemoteAccessibility =
            findOdaContextRemoteAccessibility(
                action, mediaProjectionIntent, handler, callback);

        // Without the accessibility service the array has three contexts, with media projection
        // first; otherwise it has four, with the accessibility context ahead of the same three.
        if (odaContextForRemoteAccessibility == null) {
        	Log.i(TAG, "Failed to get Accessibility Service Agent");
            return new IOdaContext[]{
                new OdaContextMediaProjection(
                    this, mediaProjectionIntent, handler, callback),
                new OdaContextSystem(this),
                new OdaContextRcs(this)};
        }
        Log.i(TAG, "Success to get Accessibility Service Agent");
        return new IOdaContext[]{
            odaContextForRemoteAccessibility,
            new OdaContextMediaProjection(
                this, mediaProjectionIntent, handler, callback),
            new OdaContextSystem(this),
            new OdaContextRcs(this)};
    }

    public ProxyProperties getProxyProperties() {
        return mProxyProperties;
    }

    public void setProxyProperties(ProxyProperties proxyProperties) {
        // A null value is rejected so getProxyProperties never returns null.
        if (proxyProperties == null) {
            throw new NullPointerException("proxyProperties must be not null.");
        }
        mProxyProperties = proxyProperties;
    }
    
    public void setVoipConnectState(int state)
    {
    	Log.d(TAG, "Rtc voip setVoipConnectState : " + String.valueOf(state));
    	mVoipConnectState = state;
    }
    
    public int getVoipConnectState()
    {
    	Log.d(TAG, "Rtc voip getVoipConnectState : " + String.valueOf(mVoipConnectState));
        return mVoipConnectState;
    }

    public void setIsMuteOn(boolean isMute)
    {
    	Log.d(TAG, "Rtc voip setIsMuteOn : " + String.valueOf(isMute));
    	mIsMute = isMute;
    }

    public boolean getIsMuteOn()
    {
    	Log.d(TAG, "Rtc voip getIsMuteOn : " + String.valueOf(mIsMute));
        return mIsMute;
    }

    public boolean getIsFirstFileListTransferPermissionDialog() {
    	Log.d(TAG, "getIsFirstFileListTransferPermissionDialog isFirst : " + String.valueOf(mIsFirstFileListTransferPermissionDialog));
    	return mIsFirstFileListTransferPermissionDialog;
    }
    
    public void setIsFirstFileListTransferPermissionDialog(boolean isFirst) {
    	mIsFirstFileListTransferPermissionDialog = isFirst;
    }
    
    public boolean getFileListTransferPermissionNextConfirmFlag() {
    	return mFileListTransferPermissionNextConfirmFlag;
    }
    
    public void setFileListTransferPermissionNextConfirmFlag(boolean flag) {
    	mFileListTransferPermissionNextConfirmFlag = flag;
    }
    
    /**
     * Clears the static state of both context types, media projection and remote accessibility;
     * terminateOdaContexts below stops and releases it.
     */
    public void initOdaContexts() {
        OdaContextMediaProjection.init();
        OdaContextRemoteAccessibility.init();
    }

    public void terminateOdaContexts() {
        OdaContextMediaProjection.terminate();
        OdaContextRemoteAccessibility.terminate();
    }

    /**
     * Resolves the action to the best-matching installed service with no flags; returns null when
     * none matches, otherwise builds a remote context bound by that service's package and class
     * name.
     */
    private IOdaContext findOdaContextRemoteAccessibility(
                String action, Intent mediaProjectionIntent, Handler handler,
                MediaProjection.Callback callback) {
        Intent intent = new Intent(action);
        ResolveInfo resolveInfo = getPackageManager().resolveService(intent, 0);
        if (resolveInfo == null) {
        	Log.i(TAG, "Failed to get resolveInfo");
            return null;
        }
        String packageName = resolveInfo.serviceInfo.packageName;
        String className = resolveInfo.serviceInfo.name;
        return new OdaContextRemoteAccessibility(this,
                packageName, className, mediaProjectionIntent,
                handler, callback);
    }

}
