package jp.co.telvezo.oru.peer;

import android.app.Service;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class FileTransfer {

    public interface ICallback {

        void onFileTransferSendRequest();

        void onFileReceived(int blockSize, byte[] data);

        void onFileTransferContinued();

        void onFilePushed();

        void onFileTransferEnded();

        void onFileTransferGetReady();

        void onFileTransferReceiveRequested(String[] paths);

        void onFileTransferClosed();

        void onFileTransferErrored();

        void onFileTransferCanceled();

        void onFileTransferBusied();

        void onFileTransferSendRequestedWithDest(String destpath, String[] paths);

        void onFileTransferGetReadyWithDest();

    }

    private final String TAG = FileTransfer.class.getSimpleName();

    private final String TEMP_FILE_NAME = "/filetransfer.temp";
    private String TEMP_FILE_PATH = "";
    
    public static final int NONE = 0x00;
    public static final int ERROR = 0x01;
    public static final int NO_SPACE_INTERNAL = 0x02;
    public static final int NO_SPACE_EXTERNAL = 0x03;
    public static final int MEDIA_UNMOUNTED = 0x04;
    public static final int MEDIA_REMOVED = 0x05;
    public static final int MEDIA_SHARED = 0x06;
    public static final int BUSY = 0x07;

    private final Service mService;

    private final ICallback mCallback;


    public FileTransfer(Service service, ICallback callback) {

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

    void onClosed() {

        Log.d(TAG, "onClosed");

        mCallback.onFileTransferClosed();
    }

    void onSendRequest() {

        Log.d(TAG, "onSendRequest");

        mCallback.onFileTransferSendRequest();

    }

    void onGetReady() {

        Log.d(TAG, "onGetReady");

        mCallback.onFileTransferGetReady();

    }

    void onErrored() {

        Log.d(TAG, "onErrored");

        mCallback.onFileTransferErrored();

    }

    void onBusied() {

        Log.d(TAG, "onBusied");

        mCallback.onFileTransferBusied();

    }

    void onCanceled() {

        Log.d(TAG, "onCanceled");

        mCallback.onFileTransferCanceled();

    }

    void onFileReceived(int blockSize, byte[] data) {

        Log.d(TAG, "onFileReceived blockSize=" + blockSize);

        mCallback.onFileReceived(blockSize, data);
    }

    void onContinued() {

        Log.d(TAG, "onContinued");

        mCallback.onFileTransferContinued();

    }

    void onFilePushed() {

        Log.d(TAG, "onFilePushed");

        mCallback.onFilePushed();

    }

    void onEnded() {

        Log.d(TAG, "onEnded");

        mCallback.onFileTransferEnded();

    }

    void onReceiveRequest(String[] paths) {
        Log.d(TAG, "onReceiveRequest");

        mCallback.onFileTransferReceiveRequested(paths);
    }

    void onSendRequestWithDest(String destpath, String[] paths) {
        Log.d(TAG, "onSendRequestWithDest");

        mCallback.onFileTransferSendRequestedWithDest(destpath, paths);
    }

    void onGetReadyWithDest() {
        Log.d(TAG, "onGetReadyWithDest");

        mCallback.onFileTransferGetReadyWithDest();
    }

    String onGetExternalPath() {
        Log.i(TAG, "onGetExternalPath()");
        
        final String path = Environment.getExternalStorageDirectory().getPath();
        if(!path.equals("")) {
            TEMP_FILE_PATH = path + "/" + mService.getPackageName() + TEMP_FILE_NAME;
        }
        
        return TEMP_FILE_PATH;
    }
    
    private void removeTempFile() {
        final File tempFile = new File(TEMP_FILE_PATH);
        if(tempFile.exists()) {
            
            final boolean result = tempFile.delete();
            if(result) {
                Log.i(TAG, "It succeeded in deleting the file.");
            }else {
                Log.e(TAG, "It failed in the deletion of the file.");
            }
            
        }else{
            Log.i(TAG, "The file is not found.");
        }
    }
    
    /**
     * 存在の確認
     */
    private boolean isFileExist(final String path) {
        final File file = new File(path);
        return file.exists();
    }
    
    /**
     * 内部ストレージ残容量表示
     */
    private long getMemoryInternal() {
        
        final File dataDir = Environment.getDataDirectory();
        final StatFs fsData = new StatFs(dataDir.getAbsolutePath());
        
        return (long)fsData.getAvailableBlocks() * (long)fsData.getBlockSize();
    }
    
    /**
     * SDカード残容量表示
     */
    private long getMemorySdCard() {
        
        final File storage = Environment.getExternalStorageDirectory();
        final StatFs fsStorage = new StatFs(storage.getAbsolutePath());
        
        return (long)fsStorage.getAvailableBlocks() * (long)fsStorage.getBlockSize();
    }
    
    /**
     * SDカードの状態取得
     * @param filesize ファイルサイズ or 圧縮後ファイルサイズ
     */
    private int getExternalStorageState(final int filesize) {
        
        final String state = Environment.getExternalStorageState();
        int storageState;
        
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if(getMemorySdCard() < filesize) {
                storageState = NO_SPACE_EXTERNAL;
            }else if(getMemoryInternal() < filesize){
                storageState = NO_SPACE_INTERNAL;
            }else{
                storageState = NONE;
            }
            
        }else if (Environment.MEDIA_UNMOUNTED.equals(state)) {
            storageState = MEDIA_UNMOUNTED;
        }else if (Environment.MEDIA_REMOVED.equals(state)) {
            storageState = MEDIA_REMOVED;
        }else if (Environment.MEDIA_SHARED.equals(state)) {
            storageState = MEDIA_SHARED;
        }else{
            storageState = ERROR;
        }
        
        return storageState;
    }

}
