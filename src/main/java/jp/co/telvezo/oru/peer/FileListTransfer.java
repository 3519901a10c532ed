package jp.co.telvezo.oru.peer;

import android.app.Service;
import android.util.Log;

public class FileListTransfer {

    public interface ICallback {

        void onFileListTransferRequested(String dirPath, boolean nextConfirm, boolean acceptsPermanently);

        void onFileListTransferContinued();

        void onFileListTransferCanceled();

        void onFileListTransferErrored();

        void onFileListTransferBusied();

        void onFileListTransferEnded();

    }


    private final String TAG = FileListTransfer.class.getSimpleName();

    private final Service mService;

    private final ICallback mCallback;


    public FileListTransfer(Service service, ICallback callback) {

        if (service == null) {
            throw new IllegalArgumentException("service must be not null.");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback must be not null.");
        }

        mService = service;
        mCallback = callback;
    }

    void onInitialized() {

        Log.d(TAG, "onInitialized");

    }

    void onFileListTransferEvent(final String dirPath) {
        Log.d(TAG, String.format("onFileListTransferEvent (filelist request)"));

        mCallback.onFileListTransferRequested(dirPath, false, false);
    }

    void onContinued() {

        Log.d(TAG, "onContinued");

        mCallback.onFileListTransferContinued();

    }

    void onCanceled() {

        Log.d(TAG, "onCanceled");

        mCallback.onFileListTransferCanceled();

    }

    void onErrored() {

        Log.d(TAG, "onErrored");

        mCallback.onFileListTransferErrored();

    }

    void onBusied() {

        Log.d(TAG, "onBusied");

        mCallback.onFileListTransferBusied();

    }

    void onEnded() {

        Log.d(TAG, "onEnded");

        mCallback.onFileListTransferEnded();

    }

    void onClosed() {

        Log.d(TAG, "onClosed");

    }

}
