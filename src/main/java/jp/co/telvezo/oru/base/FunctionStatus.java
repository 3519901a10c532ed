/*
 * Tracks which single exclusive function is active (remote control, desktop paint, pointer
 * indicator or file-list transfer), plus a separate command-in-use flag, and reports changes
 * through three callbacks. Starting a function replaces whichever one was active. Finishing clears
 * the state only when it names the active function. On each change, onFunctionStatusChanged
 * receives the combined state first, followed by the more specific callback.
 */
package jp.co.telvezo.oru.base;

public class FunctionStatus {
    public interface ICallback {
        void onExclusiveStatusChanged(int oldStatus, int newStatus);
        void onCommandStatusChanged(boolean oldStatus, boolean newStatus);
        void onFunctionStatusChanged(int status, boolean isUsingCommand);
    }

    public static final int NONE = 0;
    public static final int REMOTE_CONTROL = 1; // 遠隔操作
    public static final int DESKTOP_PAINT = 2; // デスクトップお絵かき
    public static final int POINT_INDICATOR = 3; // ポインターインジケータ
    public static final int FILE_TRANSFER = 4; // ファイル転送
    public static final int FILE_TRANSFER_FINISHED = 5; // ファイル転送完了
    public static final int FILE_TRANSFER_CANCELED = 6; // ファイル転送キャンセル
    public static final int FILELIST_TRANSFER = 7; // ファイルリスト転送
    public static final int FILELIST_TRANSFER_FINISHED = 8; // ファイルリスト転送完了
    public static final int FILELIST_TRANSFER_CANCELED = 9; // ファイルリスト転送キャンセル

    private final ICallback mCallback;

    private int mStatus = NONE;
    private int mPreviousStatus = NONE;
    private boolean mIsUsingCommand = false;

    public FunctionStatus(ICallback callback) {
        if (callback == null) {
            throw new  IllegalArgumentException("callback must be not null.");
        }

        mCallback = callback;

        // The callback is already invoked during construction with NONE and false, so it must be
        // ready before this object exists.
        notifyStatusChanged();
    }

    public boolean notifyRemoteControlStarted() {
        return notifyStarted(REMOTE_CONTROL);
    }

    public boolean notifyRemoteControlFinished() {
        return notifyFinished(REMOTE_CONTROL);
    }

    public boolean notifyDesktopPaintStarted() {
        return notifyStarted(DESKTOP_PAINT);
    }

    public boolean notifyDesktopPaintFinished() {
        return notifyFinished(DESKTOP_PAINT);
    }

    public boolean notifyPointIndicatorStarted() {
        return notifyStarted(POINT_INDICATOR);
    }

    public boolean notifyPointIndicatorFinished() {
        return notifyFinished(POINT_INDICATOR);
    }

    public boolean notifyCommandStarted() {
        return notifyCommandStatusChanged(true);
    }

    public boolean notifyCommandFinished() {
        return notifyCommandStatusChanged(false);
    }

    public boolean notifyFileListTransferStarted() {
        return notifyStarted(FILELIST_TRANSFER);
    }

    public boolean notifyFileListTransferFinished() {
        return notifyFinished(FILELIST_TRANSFER);
    }

    /**
     * Cancelling ends the transfer the same way as finishing, leading back to NONE.
     */
    public boolean notifyFileListTransferCanceled() {
        return notifyFinished(FILELIST_TRANSFER);
    }

    /**
     * mPreviousStatus and the command flag keep their values.
     */
    public void clear() {
        // コールバックを通さずに状態をリセットする
        mStatus = NONE;
    }

    /**
     * Switches directly between functions. With DESKTOP_PAINT active, notifyRemoteControlStarted
     * reports onExclusiveStatusChanged(2, 1). Starting the active function again returns false.
     */
    private boolean notifyStarted(int status) {
        if (mStatus != status) {
            setStatus(status);
            return true;
        }

        return false;
    }

    /**
     * The command flag changes independently of the exclusive function, and repeating the same
     * value returns false with no callbacks.
     */
    private boolean notifyCommandStatusChanged(boolean isUsingCommand) {
        final boolean oldStatus = mIsUsingCommand;
        if (oldStatus != isUsingCommand) {
            mIsUsingCommand = isUsingCommand;

            notifyStatusChanged();

            mCallback.onCommandStatusChanged(oldStatus, mIsUsingCommand);
            return true;
        }

        return false;
    }

    /**
     * Finishing a function that is not active returns false. For example, with REMOTE_CONTROL
     * active, notifyDesktopPaintFinished changes nothing.
     */
    private boolean notifyFinished(int status) {
        if (mStatus == status) {
            setStatus(NONE);
            return true;
        }

        return false;
    }

    private void setStatus(int newStatus) {
        mPreviousStatus = mStatus;

        mStatus = newStatus;

        // Callbacks fire only on an actual change, never for the same value twice.
        if (mPreviousStatus != mStatus) {
            notifyStatusChanged();

            mCallback.onExclusiveStatusChanged(mPreviousStatus, mStatus);
        }
    }

    private void notifyStatusChanged() {
        mCallback.onFunctionStatusChanged(mStatus, mIsUsingCommand);
    }
}
