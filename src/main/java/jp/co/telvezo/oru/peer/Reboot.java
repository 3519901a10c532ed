package jp.co.telvezo.oru.peer;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class Reboot {

    public interface ICallback {

        void onRebootRequested(boolean isRequesterTheController);

        void onReadyToReboot();

    }


    private static final String TAG = Reboot.class.getSimpleName();

    private final ICallback mCallback;

    private final PowerManager mPowerManager;

    private boolean mIsRemoteControlling = false;


    public Reboot(Context context, ICallback callback) {

        if (context == null) {

            throw new IllegalArgumentException("context must be not null.");

        }

        if (callback == null) {

            throw new IllegalArgumentException("callback must be not null.");

        }

        mCallback = callback;

        mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

    }

    void onInitialized() {}

    void onStarted() {}

    void onRequested(boolean isRequesterTheController) {

        Log.v(TAG, String.format("Reboot.onRequested(%s)", String.valueOf(isRequesterTheController)));

        mCallback.onRebootRequested(isRequesterTheController);

        mIsRemoteControlling = isRequesterTheController;

    }

    void onReadyToReboot() {

        Log.v(TAG, "Reboot.onReadyToReboot()");

        mCallback.onReadyToReboot();

        mPowerManager.reboot("rebooting");

    }

    void onClosed() {}

    public boolean isRemoteControlling() {

        return mIsRemoteControlling;

    }

}
