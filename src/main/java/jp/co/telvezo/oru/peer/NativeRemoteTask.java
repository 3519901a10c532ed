package jp.co.telvezo.oru.peer;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.charset.StandardCharsets;

import jp.co.telvezo.android.framebuffer.IFrameBuffer;
import jp.co.telvezo.android.userinput.IUserInput;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.host.SysInfo;

public class NativeRemoteTask {

    static {
        System.loadLibrary("trtc");
        System.loadLibrary("oru");
    }

    public static final int ESCALATION_ERROR_TYPE_NOT_SUPPORTED = 0;

    public static final int ESCALATION_ERROR_TYPE_ALREADY_STARTED = 1;

    public static final int ESCALATION_ERROR_TYPE_HANDOVER_FAILED = 2;


    /**
     * Native code.
     */

    public native static int init();

    public native static int fin();

    public native static long construct(
            final String url, final boolean usesRelay, final String sessionId, final String rootPem);

    public native static long constructWithProxy(
            final String url, final boolean usesRelay,
            final String sessionId, final String rootPem,
            final String proxy);

    public native static int setRTC(final long nativeTaskPtr, final Rtc.ICallback rtcCallback);

    public native static int destruct(final long nativeTaskPtr);

    public native static int progress(final long nativeTaskPtr);

    public native static int close(final long nativeTaskPtr);

    public native static int getStatus(final long nativeTaskPtr);

    public native static int  setTimer(final long nativeTaskPtr, final Timer timer);

    public native static int setCommand(final long nativeTaskPtr, final Command command);

    public native static int setFileTransfer(final long nativeTaskPtr, final FileTransfer fileTransfer);

    public native static int setFileListTransfer(final long nativeTaskPtr, final FileListTransfer fileListTransfer);

    public native static int permitRemoteControl(final long nativeTaskPtr, final boolean permit);

    public native static int permitFileListTransfer(final long nativeTaskPtr, final int status, final int fileCount);

    public native static int permitReboot(final long nativeTaskPtr, final boolean permit);

    public native static int busyFileTransfer(final long nativeTaskPtr);

    public native static int permitFileTransfer(final long nativeTaskPtr, final boolean permit);

    public native static int permitFileTransferWithDest(final long nativeTaskPtr, final boolean permit);

    public native static int cancelFileTransfer(final long nativeTaskPtr);

    public native static int sendBlockEndFileTransfer(final long nativeTaskPtr);

    public native static int sendAllEndFileTransfer(final long nativeTaskPtr);

    public native static int sendErrorFileTransfer(final long nativeTaskPtr);

    public native static int sendErrorFileListTransfer(final long nativeTaskPtr);

    public native static int continueFileTransfer(final long nativeTaskPtr);

    public native static int setClipboardSharing(final long nativeTaskPtr, final ClipboardSharing clipboardSharing);

    public native static int setDesktopSharing(final long nativeTaskPtr, final DesktopSharing desktopSharing);

    public native static int pushDesktopSharingParam(final long nativeTaskPtr, final int id, final int value);

    public native static int setDesktopPaint(final long nativeTaskPtr, final DesktopPaint desktopPaint);

    public native static int setRemoteControl(final long nativeTaskPtr, final RemoteControl remoteControl);

    public native static int resumeDesktopPaint(final long nativeTaskPtr);

    public native static int resumeRemoteControl(final long nativeTaskPtr);

    public native static int setUrlPush(final long nativeTaskPtr, final UrlPush urlPush);

    public native static int setVaccine(final long nativeTaskPtr, final Vaccine vaccine);

    public native static int setPointIndicator(final long nativeTaskPtr, final PointIndicator pointIndicator);

    public native static int setSupportLog(final long nativeTaskPtr, final SupportLog supportLog);

    public native static int setReboot(final long nativeTaskPtr, final Reboot reboot);

    private native static int setOda(
            final long nativeTaskPtr,
            final IFrameBuffer frameBuffer,
            final IUserInputHandler userInput,
            final String recvDirectory);

    public static int setOda(
            final long nativeTaskPtr,
            final IFrameBuffer frameBuffer,
            final IUserInput userInput,
            final String recvDirectory) {

        // Forwards the operator's input to the given IUserInput.
        return setOda(nativeTaskPtr, frameBuffer, new IUserInputHandler() {

            private long mDownTime = 0;

            private int mX = 0;

            private int mY = 0;

            private boolean injectPointer(int action, int x, int y) {
                mX = x;
                mY = y;
                return userInput.injectPointerEvent(MotionEvent.obtain(
                        mDownTime, SystemClock.uptimeMillis(), action, x, y, 0));
            }

            @Override
            public boolean onMouseEvent(int x, int y, int deltax, int deltay) {
                return injectPointer(MotionEvent.ACTION_MOVE, x, y);
            }

            @Override
            public boolean onWheelEvent(int amount) {
                return false;
            }

            @Override
            public boolean onKeyboardEvent(boolean isDown, int keyCode) {
                return userInput.injectKey(new KeyEvent(isDown ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
            }

            @Override
            public boolean onClipboardTextEvent(int isUnicode, byte[] text) {
                return userInput.injectClipboardText(new String(text, StandardCharsets.UTF_8));
            }

            @Override
            public boolean onCtrlAltDelEvent() {
                return userInput.injectCtrlAltDel();
            }

            @Override
            public boolean onTouchEventStarted(int fingerId, int x, int y) {
                mDownTime = SystemClock.uptimeMillis();
                return injectPointer(MotionEvent.ACTION_DOWN, x, y);
            }

            @Override
            public boolean onTouchEventProgress(int fingerId, int x, int y) {
                return injectPointer(MotionEvent.ACTION_MOVE, x, y);
            }

            @Override
            public boolean onTouchEventFinished() {
                return injectPointer(MotionEvent.ACTION_UP, mX, mY);
            }

        }, recvDirectory);
    }

    public native static int setEscalation(final long nativeTaskPtr, final Escalation escalation);

    public native static int reportEscalationEnabled(final long nativeTaskPtr);

    public native static int reportEscalationReceiptNumber(final long nativeTaskPtr, final int receiptNumber);

    public native static int reportEscalationError(final long nativeTaskPtr, final int escalationErrorType);

    public native static int reportEscalationDisabled(final long nativeTaskPtr, final String message);

    public native static int setSystemInformationPush(
            final long nativeTaskPtr,
            final SysInfo.ICallback sysInfoCallback,
            final SysInfo.IProvider sysInfoProvider);

    private interface IUserInputHandler {

        boolean onMouseEvent(int x, int y, int deltax, int deltay);

        boolean onWheelEvent(int amount);

        boolean onKeyboardEvent(boolean isDown, int keyCode);

        boolean onClipboardTextEvent(int isUnicode, byte[] text);

        boolean onCtrlAltDelEvent();

        boolean onTouchEventStarted(int fingerId, int x, int y);

        boolean onTouchEventProgress(int fingerId, int x, int y);

        boolean onTouchEventFinished();

    }


    public static int setRTC(
            final long nativeTaskPtr, final Context context, final Rtc.ICallback rtcCallback) {

        if (context == null || rtcCallback == null) {

            return -1;

        }

        final int result = Rtc.initAndroidGlobals(context);

        if (result != 0) {

            return result;

        }

        return setRTC(nativeTaskPtr, rtcCallback);

    }

    public static void pushDesktopSharingParams(final long nativeTaskPtr, final SparseIntArray params) {

        if (params == null) {

            return;

        }

        for (int i = 0; i < params.size(); i++) {

            final int key = params.keyAt(i);

            pushDesktopSharingParam(nativeTaskPtr, key, params.get(key));

        }

    }

    public native static int sendBlockFileListTransfer(final long nativeTaskPtr, final int fileCount, final String block, final int continues);

    public native static int sendBlockFileTransfer(final long nativeTaskPtr, final int length, final int blockSize, final byte[] block,int errCode);

}
