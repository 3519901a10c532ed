/*
 * Runs one remote support session as an Android bound service and, when the peer asks for it,
 * hands the session over to a second operator. Binder calls from the app start and stop the
 * session and return the user's answers, and each answer is parked in an atomic slot. On the main
 * task's onIdle callback every slot is drained with getAndSet and forwarded to the native layer
 * under that task's object id. Escalation runs as a chain: a ReserveTask, then a ResolveTask, then
 * a second RemoteSupportTask, which is swapped into the main slots when the first session closes.
 * mTaskLock guards the task references and status, and subclasses supply resources, configs, views
 * and intents.
 */
package jp.co.telvezo.oru.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.IOdaSession;
import jp.co.telvezo.oda.OdaContextWrappter;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.sysinfo.StaticItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.SysInfoAdaptor;
import jp.co.telvezo.ore1.host.sysinfo.item.Cpu;
import jp.co.telvezo.ore1.host.sysinfo.item.DeviceStatus;
import jp.co.telvezo.ore1.host.sysinfo.item.Hardware;
import jp.co.telvezo.ore1.host.sysinfo.item.NetworkType;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;
import jp.co.telvezo.ore1.host.sysinfo.item.Storage;
import jp.co.telvezo.ore1.host.sysinfo.iterator.BasicItemsBuilder;
import jp.co.telvezo.ore1.host.sysinfo.iterator.ConnectivityItemsBuilder;
import jp.co.telvezo.ore1.host.sysinfo.iterator.InstalledAppsIterator;
import jp.co.telvezo.ore1.host.sysinfo.iterator.RunningAppsIterator;
import jp.co.telvezo.ore1.host.widget.IInputView;
import jp.co.telvezo.ore1.host.widget.IPaintView;
import jp.co.telvezo.ore1.host.widget.IPointView;
import jp.co.telvezo.oru.app.RemoteSupportNotification;
import jp.co.telvezo.oru.base.ConnectionStatus;
import jp.co.telvezo.oru.base.FunctionStatus;
import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.peer.ClipboardSharing;
import jp.co.telvezo.oru.peer.Command;
import jp.co.telvezo.oru.peer.DesktopPaint;
import jp.co.telvezo.oru.peer.DesktopSharing;
import jp.co.telvezo.oru.peer.Escalation;
import jp.co.telvezo.oru.peer.EscalationRequest;
import jp.co.telvezo.oru.peer.FileListTransfer;
import jp.co.telvezo.oru.peer.FileTransfer;
import jp.co.telvezo.oru.peer.NativeRemoteTask;
import jp.co.telvezo.oru.peer.PointIndicator;
import jp.co.telvezo.oru.peer.Reboot;
import jp.co.telvezo.oru.peer.RemoteControl;
import jp.co.telvezo.oru.peer.SupportLog;
import jp.co.telvezo.oru.peer.Timer;
import jp.co.telvezo.oru.peer.UrlPush;
import jp.co.telvezo.oru.peer.Vaccine;
import jp.co.telvezo.oru.task.CancelTask;
import jp.co.telvezo.oru.task.Config;
import jp.co.telvezo.oru.task.RemoteSupportTask;
import jp.co.telvezo.oru.task.ReserveTask;
import jp.co.telvezo.oru.task.ResolveTask;
import jp.co.telvezo.oru.util.FileListHelper;
import jp.co.telvezo.oru.util.Preferences;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;
import jp.co.telvezo.oru.webapi.ReserveResult;
import jp.co.telvezo.oru.webapi.ServerConfig;

/**
 * {@link Service}のベースクラス
 */
public abstract class OruServiceBase extends Service implements
		RemoteSupportTask.ICallback,
		ConnectionStatus.ICallback,
		FunctionStatus.ICallback,
		RemoteControl.ICallback,
		UrlPush.ICallback,
		Command.ICallback,
		Timer.ICallback,
		PointIndicator.ICallback,
		DesktopPaint.ICallback,
		Escalation.ICallback,
		Reboot.ICallback,
		Vaccine.ICallback,
		DesktopSharing.ICallback,
		FileTransfer.ICallback,
		FileListTransfer.ICallback
{
	private static final String TAG = "OruServiceBase";

	//region ファイル転送

	private String[] mFileTransferSendFileList = null;
	/**
	 * Index into whichever file list is active: the send list for outgoing files, the receive list
	 * for incoming ones. It advances once per finished file and goes back to 0 in
	 * fileTransferClean and when a push-with-destination request arrives.
	 */
	private int mFileTransferFileCount = 0;
	/**
	 * Open only while an outgoing file is being streamed. onFileTransferContinued reads null as
	 * the signal to open the next file or to end the whole transfer.
	 */
	private FileInputStream mFileTransferInput = null;
	/**
	 * Stream to the temporary file. onFileReceived opens it on the first block of each incoming
	 * file, and onFilePushed closes it.
	 */
	private FileOutputStream mFileTransferOutput = null;
	/**
	 * Directory named by the peer. The temporary path and every final path are built under it by
	 * joining with "/".
	 */
	private String mFileTransferDestDir = null;
	/**
	 * Names of incoming files relative to mFileTransferDestDir, indexed by mFileTransferFileCount.
	 */
	private String[] mFileTransferRecvFileList = null;
	/**
	 * Prefix joined to a random UUID to name the temporary file.
	 */
	private static final String mFileTransferTempFilePrefix = "orc-";
	/**
	 * Computed once per push request and reused for every incoming file. Each file is renamed away
	 * in onFilePushed before the next one opens this path again with truncation.
	 */
	private String mFileTransferTmpFilePath = null;
	/**
	 * Largest block read and sent per step: 5 * 1024 = 5120 bytes. If available() reports the
	 * whole remainder, a 12000-byte file goes out as 5120, 5120 and 1760.
	 */
	private static int mFileTransfeBlockSize = 5 * 1024;

	/**
	 * Opens the send-list entry at the current index. The send list must be set and the index must
	 * be in range; a missing file throws, and callers route that into their error path.
	 */
	private void fileTransferOpenFile() throws FileNotFoundException {
		Log.d(TAG, "fileTransferOpenFile()");

		File file = new File(mFileTransferSendFileList[mFileTransferFileCount]);
		mFileTransferInput = new FileInputStream(file);
	}

	/**
	 * Returns mFileTransferDestDir + "/orc-" + a random UUID, so a collision with an existing file
	 * name is unlikely.
	 */
	private String fileTransferGetTmpFilePath() {
		Log.d(TAG, "fileTransferGetTmpFileName()");
		String tmpFileName = mFileTransferTempFilePrefix + UUID.randomUUID().toString();
		Log.d(TAG, "tmpName = " + tmpFileName);
		return mFileTransferDestDir + "/" + tmpFileName;
	}

	/**
	 * A null temporary path is raised as FileNotFoundException so that onFileReceived's single
	 * catch covers both that case and a failed open. The stream is opened with append false, which
	 * truncates whatever the previous file left there.
	 */
	private void fileTransferOpenOutputFile() throws FileNotFoundException {
		Log.d(TAG, "fileTransferOpenOutputFile()");
		if (null == mFileTransferTmpFilePath) {
			Log.e(TAG, "mFileTransferTmpFileName == null");
			throw new FileNotFoundException();
		}
		Log.d(TAG, "fullPathName = " + mFileTransferTmpFilePath);
		mFileTransferOutput = new FileOutputStream(mFileTransferTmpFilePath, false);
	}

	/**
	 * Closes and nulls the output stream. When the stream is already null, a call does nothing.
	 */
	private void fileTransferCloseOutputFile() {
		Log.d(TAG, "fileTransferCloseOutputFile()");
		if (null != mFileTransferOutput) {
			try {
				mFileTransferOutput.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			mFileTransferOutput = null;
		}
	}

	/**
	 * Moves the finished temporary file to its final name, but only after checking that the
	 * canonical target lies inside the destination directory. A name such as "../x" resolves
	 * outside, so the method returns false without renaming. Otherwise the result of renameTo is
	 * returned unchanged.
	 */
	private boolean fileTransferOverwriteOutputFile() {
		Log.d(TAG, "fileTransferOverwriteOutputFile()");

		String destFileName = mFileTransferRecvFileList[mFileTransferFileCount];
		String fullPathFileName = mFileTransferDestDir + "/" + destFileName;

		File fileTmp = new File(mFileTransferTmpFilePath);
		File fileDest = new File(fullPathFileName);

		try {
			if (!isInsideDir(new File(mFileTransferDestDir + "/"), fileDest)) {
				Log.e(TAG, "invalid destination file name: " + destFileName);
				return false;
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return false;
		}

		return fileTmp.renameTo(fileDest);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
	 * separator is added so that a directory "/a/b" gives "/a/b/", which does not match "/a/bc/f".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Deletes the temporary file if it exists on disk. Clearing the path field is left to the
	 * caller.
	 */
	private void fileTransferDeleteTmpFile() {
		Log.d(TAG, "fileTransferDeleteTmpFile() " + mFileTransferTmpFilePath);
		if (null == mFileTransferTmpFilePath) {
			return;
		}
		File file = new File(mFileTransferTmpFilePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Sends one outgoing block through the main task's object id. A null block becomes an empty
	 * array. errCode is 0 for data, and processFileTransferRequest passes nonzero codes with an
	 * empty block to report failure. Callers treat any nonzero return as failure.
	 */
	private int fileTransferSendBlock(int blockSize, byte[] block, int errCode) {
		Log.d(TAG, "fileTransferSendBlock()");

		if (null == block) {
			block = new byte[0];
		}
		return NativeRemoteTask.sendBlockFileTransfer(mRemoteSupportTask.getObjectId(), 0, blockSize, block, errCode);
	}

	/**
	 * Called when the current outgoing file is exhausted. It raises the block-end flag for the
	 * next onIdle, using compareAndSet from -1 so a second raise before the drain changes nothing.
	 * It then closes the input and advances the index, so the next continuation opens the
	 * following file.
	 */
	private void fileTransferBlockEnd() {
		Log.d(TAG, "fileTransferBlockEnd()");

		mFileTransferBlockEnd.compareAndSet(-1, 1);
		try {
			mFileTransferInput.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		mFileTransferInput = null;
		mFileTransferFileCount++;
	}

	/**
	 * All outgoing files are done: state is reset and the all-end flag is raised for
	 * processFileTransferAllEnd to send on the next idle.
	 */
	private void fileTransferEnd() {
		Log.d(TAG, "fileTransferEnd()");

		fileTransferClean();
		mFileTransferEnd.compareAndSet(-1, 1);
		mFileTransferSendFileList = null;
	}

	/**
	 * Resets all transfer state, raises the error flag for processFileTransferError, and tells the
	 * app callbacks right away.
	 */
	private void fileTransferError() {
		Log.d(TAG, "fileTransferError()");

		fileTransferClean();
		mFileTransferError.compareAndSet(-1, 1);
		notifyFileTransferError();
	}

	/**
	 * Resets both directions at once. Because it also deletes the temporary file, any partly
	 * received file is discarded. The peer's terminal events (closed, errored, busy, canceled,
	 * ended) all land here.
	 */
	private void fileTransferClean() {
		Log.d(TAG, "fileTrtansferClean()");

		mFileTransferSendFileList = null;
		mFileTransferFileCount = 0;
		if (null != mFileTransferInput) {
			try {
				mFileTransferInput.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			mFileTransferInput = null;
		}
		if (null != mFileTransferOutput) {
			try {
				mFileTransferOutput.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
			}
			mFileTransferOutput = null;
		}
		mFileTransferDestDir = null;
		mFileTransferRecvFileList = null;
		fileTransferDeleteTmpFile();
		mFileTransferTmpFilePath = null;
	}

	@Override
	public void onFileTransferClosed() {
		Log.d(TAG, "onFileTransferClosed()");
		fileTransferClean();
	}

	@Override
	public void onFileTransferSendRequest() {
		Log.d(TAG, "onFileTransferSendRequest()");
	}

	@Override
	public void onFileTransferGetReady() {
		Log.d(TAG, "onFileTransferGetReady()");
	}

	@Override
	public void onFileTransferErrored() {
		Log.d(TAG, "onFileTransferErrored()");
		fileTransferClean();
	}

	@Override
	public void onFileTransferBusied() {
		Log.d(TAG, "onFileTransferBusied()");
		fileTransferClean();
	}

	@Override
	public void onFileTransferCanceled() {
		Log.d(TAG, "onFileTransferCanceled()");
		fileTransferClean();
	}

	/**
	 * Handles one incoming block. The output file is opened only when none is open and the index
	 * is still inside the receive list. The data is written, then the peer is asked for more. An
	 * open or write failure goes to fileTransferError and returns without asking for more.
	 */
	@Override
	public void onFileReceived(final int blockSize, final byte[] data) {
		Log.d(TAG, "onFileReceived()");

		if ((mFileTransferOutput == null) && (mFileTransferFileCount < mFileTransferRecvFileList.length)) {
			try {
				fileTransferOpenOutputFile();
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.toString());
				fileTransferError();
				return;
			}
		}
		try {
			// Writes the whole data array.
			mFileTransferOutput.write(data);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			// The stream is closed and nulled here first, so that fileTransferClean, called inside
			// fileTransferError, sees null and does not close it a second time.
			try {
				mFileTransferOutput.close();
			} catch (Exception e1) {
				Log.e(TAG, e1.toString());
			}
			mFileTransferOutput = null;
			fileTransferError();
			return;
		}
		// Continuation is requested only after a successful write, so the peer pushes the next
		// block or ends the file.
		NativeRemoteTask.continueFileTransfer(mRemoteSupportTask.getObjectId());
	}

	/**
	 * Streams the outgoing files one block per call; processFileTransferRequest sends the first
	 * block. Trace for a 7000-byte file: one call sends 5120 bytes, the next sends 1880, and the
	 * third sees available() return 0 and ends the block. The call after that opens the next file,
	 * or ends the transfer once the index passes the end of the list.
	 */
	@Override
	public void onFileTransferContinued() {
		Log.d(TAG, "onFileTransferContinued()");

		if (mFileTransferInput == null) {
			if (mFileTransferFileCount >= mFileTransferSendFileList.length) {
				fileTransferEnd();
				return;
			}
			try {
				fileTransferOpenFile();
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.toString());
				fileTransferError();
				return;
			}
		}
		int blockSize = 0;
		try {
			blockSize = mFileTransferInput.available();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			fileTransferError();
			return;
		}
		// An available() of 0 is taken as end of file, so an empty file produces a block end
		// without any data block.
		if (blockSize == 0) {
			fileTransferBlockEnd();
			return;
		}
		byte[] block;
		if (blockSize > mFileTransfeBlockSize) {
			block = new byte[mFileTransfeBlockSize];
		} else {
			block = new byte[blockSize];
		}
		try {
			blockSize = mFileTransferInput.read(block);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			fileTransferError();
			return;
		}
		// read returns -1 only at end of stream, which is handled the same way as available() 0.
		if (blockSize == -1) {
			fileTransferBlockEnd();
		} else {
			if (fileTransferSendBlock(blockSize, block, 0) != 0) {
				fileTransferError();
			}
		}
	}

	/**
	 * The peer has finished one incoming file. The temporary file is closed and renamed to its
	 * final name; if the rename or the directory check fails, the error path runs. Otherwise the
	 * index advances and continuation is requested, so the next block reopens the same temporary
	 * path for the next name.
	 */
	@Override
	public void onFilePushed() {
		Log.d(TAG, "onFilePushed()");

		if (mFileTransferOutput == null) Log.e(TAG, "mFileTrnsferOutput is null");
		fileTransferCloseOutputFile();
		mFileTransferOutput = null;
		if (fileTransferOverwriteOutputFile() == false) {
			fileTransferError();
			return;
		}
		mFileTransferFileCount++;
		NativeRemoteTask.continueFileTransfer(mRemoteSupportTask.getObjectId());
	}

	@Override
	public void onFileTransferEnded() {
		Log.d(TAG, "onFileTransferEnded()");
		fileTransferClean();
	}

	/**
	 * The peer asks to fetch these local files, so they become the send list. The activity is
	 * brought forward and the app is asked; the answer returns through permitFileTransfer and is
	 * acted on in processFileTransferRequest.
	 */
	@Override
	public void onFileTransferReceiveRequested(final String[] fileList) {
		Log.d(TAG, "onFileTransferReceiveRequested()");

		mFileTransferSendFileList = fileList;
		resumeActivity();
		notifyFileTransferReceiveRequested(fileList);
	}

	/**
	 * The peer wants to push files into destDir, so the receive state is set up before the user
	 * answers, including the temporary path. The answer returns through permitFileTransferWithDest
	 * and is forwarded in processFileTransferRequestWithDest.
	 */
	@Override
	public void onFileTransferSendRequestedWithDest(final String destDir, final String[] fileList) {
		Log.d(TAG, "onFileTransferSendRequestedWithDest()");

		mFileTransferFileCount = 0;
		mFileTransferDestDir = destDir;
		mFileTransferRecvFileList = fileList;
		mFileTransferTmpFilePath = fileTransferGetTmpFilePath();
		resumeActivity();
		notifyFileTransferSendRequestedWithDest(destDir, fileList);
	}

	@Override
	public void onFileTransferGetReadyWithDest() {
		Log.d(TAG, "onFileTransferGetReadyWithDest()");
	}
	//endregion

	//region ファイル一覧
	private final AtomicBoolean mFileListTransferCanceled = new AtomicBoolean(true);
	/**
	 * Directory checked and stored by onFileListTransferRequested. processFileListTransferRequest
	 * lists it, and processFileListTransferSendBlock serializes it.
	 */
	private String mFileListTransferDir = null;
	/**
	 * Values stored in mFileListTransferPermitted. The service itself stores NOT_READABLE_DIR and
	 * INVALID_DIR after its directory checks. In processFileListTransferRequest, CANCELED_BY_PEER
	 * falls to the default branch and sends nothing.
	 */
	public static final int FILELIST_TRANSFER_PERMISSION_DECLINE = 0;
	public static final int FILELIST_TRANSFER_PERMISSION_ACCEPT = 1;
	public static final int FILELIST_TRANSFER_PERMISSION_ACCEPT_PERMANENTLY = 2;
	public static final int FILELIST_TRANSFER_PERMISSION_CANCELED_BY_PEER = 3;
	public static final int FILELIST_TRANSFER_PERMISSION_NOT_READABLE_DIR = 4;
	public static final int FILELIST_TRANSFER_PERMISSION_INVALID_DIR = 5;
	public static final int FILELIST_TRANSFER_PERMISSION_INVALID = -1;

	/**
	 * States of mFileListTransferSendBlock. processFileListTransferSendBlock builds a chunk only
	 * for REQUEST.
	 */
	public static final int FILELIST_TRANSFER_SEND_REQUEST = 0;
	public static final int FILELIST_TRANSFER_SEND_CANCELED_BY_PEER = 1;
	public static final int FILELIST_TRANSFER_SEND_ERROR = 2;
	public static final int FILELIST_TRANSFER_SEND_INVALID = -1;

	/**
	 * Checks the directory before asking anyone. An empty name queues INVALID_DIR and an
	 * unreadable directory queues NOT_READABLE_DIR, both without any UI. When bAcceptsPermanently
	 * is true the app is asked; otherwise, when bNextConfirm is true, the app is also asked. With
	 * both false, ACCEPT is queued directly for the next onIdle.
	 */
	@Override
	public void onFileListTransferRequested(String directory, boolean bNextConfirm, boolean bAcceptsPermanently) {
		Log.i(TAG, "onFileListTransferRequested()");
		if (TextUtils.isEmpty(directory) == true) {
			mFileListTransferCanceled.set(false);
			setFileListTransferPermitted(FILELIST_TRANSFER_PERMISSION_INVALID_DIR);
			return;
		}
		File dir = new File(directory);
		if (dir.canRead() == false) {
			mFileListTransferCanceled.set(false);
			setFileListTransferPermitted(FILELIST_TRANSFER_PERMISSION_NOT_READABLE_DIR);
			return;
		}
		mFileListTransferDir = directory;
		if (bAcceptsPermanently == true) {
			mFileListTransferCanceled.set(false);
			resumeActivity();
			notifyFileListTransferRequested(bNextConfirm);
		} else if (bNextConfirm == true) {
			resumeActivity();
			notifyFileListTransferRequested(bNextConfirm);
		} else {
			mFileListTransferCanceled.set(false);
			setFileListTransferPermitted(FILELIST_TRANSFER_PERMISSION_ACCEPT);
		}
	}

	/**
	 * The peer wants the next chunk of the listing. The request is queued and built in
	 * processFileListTransferSendBlock on the next idle.
	 */
	@Override
	public void onFileListTransferContinued() {
		Log.i(TAG, "onFileListTransferContinued()");
		setFileListTransferSendBlock(FILELIST_TRANSFER_SEND_REQUEST);
	}

	@Override
	public void onFileListTransferEnded() {
		Log.i(TAG, "onFileListTransferEnded()");
	}

	@Override
	public void onFileListTransferCanceled() {
		Log.i(TAG, "onFileListTransferCanceled()");
		onFileListTransferCanceled(true);
	}

	/**
	 * Also clears the pending remote-control flag. With sendVoid true, the callbacks receive
	 * CANCELED_BY_PEER so the app can close its prompt.
	 */
	private void onFileListTransferCanceled(boolean sendVoid) {
		mHasPendingRemoteControlRequest = false;
		mFileListTransferCanceled.set(true);
		if (sendVoid == true) {
			notifyFileListTransferPermitted(FILELIST_TRANSFER_PERMISSION_CANCELED_BY_PEER);
		}
	}

	@Override
	public void onFileListTransferErrored() {
		Log.i(TAG, "onFileListTransferErrored()");
	}

	@Override
	public void onFileListTransferBusied() {
		Log.i(TAG, "onFileListTransferBusied()");
	}
	//endregion

	private IStringResId mStringResId = null;

	/**
	 * The window manager backs mFVM, which onPeerSetup passes to the subclass factories for the
	 * input, point and paint views.
	 */
	private WindowManager mWM = null;
	private FloatingViewManager mFVM = null;

	/**
	 * Guards the task references, mStatus, the connected flags and the escalation task fields. It
	 * is taken by binder start and stop and by most task callbacks.
	 */
	private Object mTaskLock = new Object();

	/**
	 * サービスの状態を表します。
	 */
	private static final int STATUS_IDLE = 0;
	/**
	 * STARTED is set by start(); STOPPING is set by stop() or by the interrupt path. Only
	 * onStopped returns the status to IDLE, once both tasks are gone.
	 */
	private static final int STATUS_STARTED = 1;
	private static final int STATUS_STOPPING = 2;

	/**
	 * サービスの開始に失敗した理由を表します。
	 */
	public static final int START_ERROR_OK = 0;
	/**
	 * Returned by binder start(). When a task already exists, the code is chosen from mStatus.
	 */
	public static final int START_ERROR_ALREADY_STARTED = 1;
	public static final int START_ERROR_STOPPING = 2;
	public static final int START_ERROR_UNKNOWN = -1;

	/**
	 * Changed only through setStatus, and read by start, stop and onVaccineInterrupted under
	 * mTaskLock.
	 */
	private int mStatus = STATUS_IDLE;

	/** タスクに共通するコンフィグ */
	private ServerConfig mServerConfig = null;
	/** RemoteSupportTaskのコンフィグ */
	private Config mRemoteSupportTaskConfig = null;
	/** エスカレ予約タスクのコンフィグ */
	private Config mEscalationReserveTaskConfig = null;
	/** エスカレResolveタスクのコンフィグ */
	private Config mEscalationResolveTaskConfig = null;
	/** エスカレ中止(Cancel)タスクのコンフィグ */
	private Config mEscalationCancelTaskConfig = null;

	/** ルート証明書 */
	private String mRootPem = null;
	/** ユーザーID (ReserveTask、ResolveTask、CancelTaskで利用します) */
	private String mUserId = null;

	/** サービスのコールバック */
	private final RemoteCallbackList<IOruServiceCallback> mCallbackList = new RemoteCallbackList<IOruServiceCallback>();

	/** 遅延ハンドラ  */
	private final Handler mHandler = new Handler();

	/** 遠隔操作ログ */
	private final List<String> mOperationLog = new LinkedList<String>();

	/** パワーマネージャ */
	private PowerManager mPowerManager = null;
	/** WakeLock (スクリーンロック抑止メカニズム) */
	private PowerManager.WakeLock mWakeLock = null;

	/** セッション状態 (一時停止時にハンドオーバーされます) */
	private SessionState mSessionState = null;
	/** Operatorタスク */
	protected RemoteSupportTask mRemoteSupportTask = null;
	/** Operatorとコネクション確立されたかどうか */
	private boolean mRemoteSupportTaskConnected = false;
	/** Operatorスレッド */
	private Thread mThread = null;
	/** リモート操作 */
	private RemoteControl mRemoteControl = null;
	/** リモート操作許可状態 */
	private AtomicInteger mRemoteControlPermitted = new AtomicInteger(REMOTE_CONTROL_PERMISSION_INVALID);
	/** 一時停止から復帰したときにリモート操作を許可するかどうか */
	private boolean mShouldAcceptPermanentlyRemoteControlOnSessionOpend = false;
	/** ファイルリスト転送 */
	private FileListTransfer mFileListTransfer = null;
	/** ファイルリスト許可状態  */
	private AtomicInteger mFileListTransferPermitted = new AtomicInteger(FILELIST_TRANSFER_PERMISSION_INVALID);
	/** ファイルリスト */
	private ArrayList<FileListHelper.FileListData> mFileList = null;
	/** 現在のファイルリストのインデックス */
	private int mFileListIndex = 0;
	/** ファイルリスト送信ブロック状態 */
	private AtomicInteger mFileListTransferSendBlock = new AtomicInteger(FILELIST_TRANSFER_SEND_INVALID);
	/** ファイル転送許可状態 */
	private AtomicInteger mFileTransferPermitted = new AtomicInteger(FILE_TRANSFER_PERMISSION_INVALID);
	/** ファイル転送ブロック終了状態 */
	private AtomicInteger mFileTransferBlockEnd = new AtomicInteger(-1);
	/** ファイル転送完了状態 */
	private AtomicInteger mFileTransferEnd = new AtomicInteger(-1);
	/** ファイル転送エラー状態 */
	private AtomicInteger mFileTransferError = new AtomicInteger(-1);
	/**
	 * Slot for the push-with-destination answer. permitFileTransferWithDest fills it and
	 * processFileTransferRequestWithDest drains it.
	 */
	private AtomicInteger mFileTransferPermittedWithDest = new AtomicInteger(FILE_TRANSFER_PERMISSION_INVALID);
	/** Reboot使用 */
	private Reboot mReboot = null;
	/** Reboot許可状態  */
	private AtomicInteger mRebootPermitted = new AtomicInteger(-1);
	/** セッション終了要求 (Operatorタスク終了) */
	private AtomicBoolean mIsStopRequested = new AtomicBoolean(false);
	/** プッシュ項目完了フラグ */
	private AtomicBoolean mIsPushItemCompleted = new AtomicBoolean(false);

	/**
	 * エスカレーション開始要求時に受け取ったエスカレーションリクエスト。
	 */
	private EscalationRequest mEscalationRequest = null;
	/** エスカレーション 委譲予約Cookie */
	private String mEscalationCookie = null;
	/** エスカレーション 委譲予約 (Reserve)タスク */
	private ReserveTask mEscalationReserveTask = null;
	/** エスカレーション 委譲開始 (Resolve)タスク */
	private ResolveTask mEscalationResolveTask = null;
	/** エスカレーション先の状態 */
	private SessionState mEscalationSessionState = null;
	/** エスカレーション先のOperatorタスク */
	private RemoteSupportTask mEscalationRemoteSupportTask = null;
	/** エスカレーション先のOperatorタスクとコネクション確立されたかどうか */
	private boolean mEscalationRemoteSupportTaskConnected = false;
	/** エスカレーション先のOperatorタスクへの終了要求 */
	private AtomicBoolean mIsEscalationStopRequested = new AtomicBoolean(false);
	/** mRemoteSupportTaskへの停止がペンディング中かどうか */
	private boolean mRemoteSupportTaskStopHasPending = false;
	/** エスカレーション先の遠隔操作 */
	private RemoteControl mEscalationRemoteControl = null;
	/** エスカレーション先のリブート操作 */
	private Reboot mEscalationReboot = null;
	/** エスカレーション先のデスクトップ共有 */
	private DesktopSharing mEscalationDesktopSharing = null;
	/** 緊急中断要求 */
	private AtomicBoolean mIsInterruptRequested = new AtomicBoolean(false);

	/** RTC */
	protected Rtc mRtc = null;
	/** エスカレーション先のRTC */
	protected Rtc mRtcEscalating = null;
	/**
	 * Queued voice request from the app, holding one of the RTC_VOIP_* values.
	 * processRtcVoipRequest drains it on the next idle.
	 */
	private AtomicInteger mRtcVoipState = new AtomicInteger(RTC_VOIP_INVALID);

	/** RemoteSupportのステータスバーNotification */
	private RemoteSupportNotification mNotification = null;
	/** 接続状態ステータス */
	private ConnectionStatus mConnectionStatus = null;
	/** 機能状態ステータス */
	private FunctionStatus mFunctionStatus = null;
	/** アクティブな排他機能 */
	private int mActiveExclusiveFunction = FunctionStatus.NONE;
	/** 待機中の排他機能 (Operator切断時、自動リトライ接続後に継続します) */
	private int mPendingExclusiveFunction = FunctionStatus.NONE;
	/** デスクトップ共有用 */
	private DesktopSharing mDesktopSharing = null;

	/** 画面イメージ */
	private Bitmap mBitmap = null;
	/** 壁紙クリアフラグ */
	private Boolean mWallpaperClear = false;

	// 通知関連
	private NotificationManager mNM = null;

	/**
	 * 送出文字列のエンコード指定
	 * ENABLE : UTF-8、DISABLE : getRemoteControlProtocolEncoding()、UNCLEAR : 未確定
	 **/
	private UnicodeStatus mUnicodeStatus = UnicodeStatus.UNCLEAR;
	/**
	 * ENABLE is set when the peer's role list contains "Unicode"; UNCLEAR lasts until the first
	 * role report.
	 */
	public enum UnicodeStatus { ENABLE, DISABLE, UNCLEAR }

	/**
	 * {@link IOruService}の実装です。
	 */
	private final IOruService.Stub mBinder = new IOruService.Stub() {

		// Under mTaskLock, start refuses while a task exists and otherwise resets the per-session
		// flags. It builds a SessionState, adopts the passed operation log only when its own log
		// is empty, and records the resume hints. It then starts a new RemoteSupportTask thread
		// and returns START_ERROR_OK without waiting for a connection.
		@Override
		public int start(String host, int port, boolean usesRelay, String sessionId, int pendingExclusiveFunction, boolean acceptPermanently, List<String> operationLog, String userId) throws RemoteException {
			Log.v(TAG, "start() called.");

			synchronized (mTaskLock) {
				// The reference is cleared only in onStopped, so a session that is still shutting
				// down also blocks a new start.
				if (mRemoteSupportTask != null) {
					Log.e(TAG, "failed to start. mRemoteSupportTask != null.");
					switch (mStatus) {
						case STATUS_STARTED:
							return START_ERROR_ALREADY_STARTED;
						case STATUS_STOPPING:
							return START_ERROR_STOPPING;
						case STATUS_IDLE:
						default:
							return START_ERROR_UNKNOWN;
					}
				}

				mRemoteSupportTaskStopHasPending = false;
				mRemoteSupportTaskConnected = false;
				mIsStopRequested.set(false);
				mIsInterruptRequested.set(false);
				// This state is what handoverSessionState copies from when the session fails, to
				// rebuild a reconnect intent.
				mSessionState = new SessionState(new OperatorEndPoint(host, port, usesRelay, sessionId), pendingExclusiveFunction, acceptPermanently, operationLog);
				// 操作ログが空の場合のみ、渡されたログを引き継ぐ
				if (mOperationLog.size() == 0 && operationLog.size() > 0) {
					for (String operation : operationLog) {
						mOperationLog.add(operation);
					}
				}
				// Consumed by takeOverFunctionStatus once the session opens, to resume remote
				// control or desktop paint.
				mPendingExclusiveFunction = pendingExclusiveFunction;
				mShouldAcceptPermanentlyRemoteControlOnSessionOpend = acceptPermanently;
				mUserId = userId;

				// The task reports back through the RemoteSupportTask.ICallback methods of this
				// service, which tell tasks apart by reference.
				mRemoteSupportTask = new RemoteSupportTask(mRemoteSupportTaskConfig, mSessionState.getEndPoint(), mRootPem, createProxyProperties(), OruServiceBase.this);

				mThread = new Thread(mRemoteSupportTask);
				mThread.start();
				setStatus(STATUS_STARTED);
				return START_ERROR_OK;
			}
		}

		// Callbacks hear of the stop before anything else. If the service is not started, the
		// thank-you screen opens at once. Otherwise the status becomes STOPPING and stopTasks
		// shuts down the escalation task first when there is one.
		@Override
		public void stop() throws RemoteException {
			Log.v(TAG, "stop() called.");
			notifyStopRequested();

			// preference
			Preferences.pop(OruServiceBase.this);

			synchronized (mTaskLock) {
				if (mStatus != STATUS_STARTED) {
					Log.d(TAG, "stop failed. service is not started.");
					// 起動状態ではないのでアクティビティを起動する。
					startThankyouActivity();
					return;
				}
				setStatus(STATUS_STOPPING);
				stopTasks();
			}
		}

		// A callback that registers while a confirmed remote-control request is unanswered gets
		// the request replayed before it joins the list. This way a UI that binds late still shows
		// the prompt.
		@Override
		public boolean registerCallback(IOruServiceCallback callback) throws RemoteException {
			if (mHasPendingRemoteControlRequest) {
				notifyPendingRemoteControlPermitted(callback);
			}

			return mCallbackList.register(callback);
		}

		// mAcceptsPermanently is null when no request is recorded; onStopped clears it.
		private void notifyPendingRemoteControlPermitted(IOruServiceCallback callback) throws RemoteException {
			synchronized (mAcceptsPermanentlyLock) {
				Log.d(TAG, String.format( "notifyPendingRemoteControlPermitted(%s)",
						null == mAcceptsPermanently ? "null" : String.valueOf(mAcceptsPermanently)));
				if (mAcceptsPermanently != null) {
					// 保留中のリモート操作要求を登録されたコールバックに通知する。
					callback.onRemoteControlRequested(mAcceptsPermanently);
				}
			}
		}

		public boolean unregisterCallback(IOruServiceCallback callback) throws RemoteException {
			return mCallbackList.unregister(callback);
		}

		// Clears the pending flag, queues the answer for processRemoteControlRequest and echoes it
		// to every callback. Because the slot is written only when empty, the first answer before
		// a drain wins.
		@Override
		public boolean permitRemoteControl(int permission) throws RemoteException {
			mHasPendingRemoteControlRequest = false;
			setRemoteControlPermitted(permission);
			notifyRemoteControlPermitted(permission);
			return true;
		}

		// Same pattern as permitRemoteControl, for the directory listing.
		@Override
		public boolean permitFileListTransfer(int permission) throws RemoteException {
			setFileListTransferPermitted(permission);
			notifyFileListTransferPermitted(permission);
			return true;
		}

		// Accepted maps to ACCEPT (1) and declined to DECLINE (0). The compareAndSet from INVALID
		// drops a second answer that arrives before the next onIdle drains the slot.
		@Override
		public boolean permitFileTransfer(boolean isPermitted) throws RemoteException {
			if (mFileTransferPermitted.compareAndSet(FILE_TRANSFER_PERMISSION_INVALID, isPermitted ? FILE_TRANSFER_PERMISSION_ACCEPT : FILE_TRANSFER_PERMISSION_DECLINE) == false) {
				Log.w(TAG, "mRebootPermitted is already set.");
			}
			return true;
		}

		@Override
		public boolean permitFileTransferWithDest(boolean isPermitted) throws RemoteException {
			if (mFileTransferPermittedWithDest.compareAndSet(FILE_TRANSFER_PERMISSION_INVALID, isPermitted ? FILE_TRANSFER_PERMISSION_ACCEPT : FILE_TRANSFER_PERMISSION_DECLINE) == false) {
				Log.w(TAG, "mRebootPermitted is already set.");
			}
			return true;
		}

		// Stored as 1 for accept and 0 for decline, with -1 meaning none. The callbacks are
		// notified even when the slot was already taken.
		@Override
		public boolean permitReboot(boolean isPermitted) throws RemoteException {
			if (mRebootPermitted.compareAndSet(-1, isPermitted ? 1 : 0) == false) {
				Log.w(TAG, "mRebootPermitted is already set.");
			}
			notifyRebootPermitted(isPermitted);
			return true;
		}

		// True at startup and after a peer cancel. A new request or a finished session sets it to
		// false.
		@Override
		public boolean isRemoteControlCanceled() throws RemoteException {
			return mRemoteControlCanceled.get();
		}

		// The request is queued and applied on the main task's next idle.
		@Override
		public void setVoipStateFromApp(int state) {
			setVoipState(state);
		}
	};

	/**
	 * Starts true. onRemoteControlRequested and onRemoteControlFinished clear it, and
	 * onRemoteControlCanceled sets it.
	 */
	private final AtomicBoolean mRemoteControlCanceled = new AtomicBoolean(true);

	/**
	 * True only between a request that needs confirmation and the user's answer or a cancel.
	 * registerCallback and notifyAndLogFinished read it.
	 */
	private boolean mHasPendingRemoteControlRequest = false;

	/**
	 * processRemoteControlRequest treats both ACCEPT and ACCEPT_PERMANENTLY as acceptance.
	 * CANCELED_BY_PEER is sent only to the app callbacks.
	 */
	public static final int REMOTE_CONTROL_PERMISSION_DECLINE = 0;
	public static final int REMOTE_CONTROL_PERMISSION_ACCEPT = 1;
	public static final int REMOTE_CONTROL_PERMISSION_ACCEPT_PERMANENTLY = 2;
	public static final int REMOTE_CONTROL_PERMISSION_CANCELED_BY_PEER = 3;
	public static final int REMOTE_CONTROL_PERMISSION_INVALID = -1;

	/**
	 * Shared by the fetch and push-with-destination answer slots.
	 */
	public static final int FILE_TRANSFER_PERMISSION_DECLINE = 0;
	public static final int FILE_TRANSFER_PERMISSION_ACCEPT = 1;
	public static final int FILE_TRANSFER_PERMISSION_INVALID = -1;

	/**
	 * Request codes that processRtcVoipRequest switches on.
	 */
	private static final int RTC_VOIP_REQUEST_START = 0;
	private static final int RTC_VOIP_REQUEST_MUTE_ON = 1;
	private static final int RTC_VOIP_REQUEST_MUTE_OFF = 2;
	private static final int RTC_VOIP_INVALID = -1;

	/**
	 * Values returned by checkEscalationStatus and used by onSessionClosedSuccessfully to choose
	 * between swapping and aborting.
	 */
	private static final int ESCALATION_IS_NOT_ACTIVATED_YET = 0;
	private static final int ESCALATION_IS_ACTIVATING = 1;
	private static final int ESCALATION_IS_ACTIVATED = 2;

	/**
	 * ロール通知のコールバック
	 **/
	private SysInfoAdaptor.ICallback mRoleHandler = new SysInfoAdaptor.ICallback() {
		@Override
		public void onRoles(final String [] roles) {
			int idx = 0;
			boolean isEncodeUTF8 = false;
			for (idx = 0; idx < roles.length; idx++) {
				if (roles[idx].equals("Unicode")) {
					isEncodeUTF8 = true;
					break;
				}
			}
			if (isEncodeUTF8 == true) {
				mUnicodeStatus = UnicodeStatus.ENABLE;
			} else {
				mUnicodeStatus = UnicodeStatus.DISABLE;
			}
		}
	};

	/**
	 * プロトコルの文字コードハンドラ
	 **/
	private SysInfo.CallbackProtocolEncoding mProtocolEncodingHandler = new SysInfo.CallbackProtocolEncoding() {
		@Override
		public String getProtocolEncoding() {
			if (mUnicodeStatus == UnicodeStatus.ENABLE)	{
				return("UTF-8");
			} else {
				return(getRemoteControlProtocolEncoding());
			}
		}
	};

	/**
	 * Second stage of escalation. It turns the reservation cookie into an operator endpoint.
	 */
	private ResolveTask.ICallback mEscalationResolveTaskHandler = new ResolveTask.ICallback() {
		@Override
		public void onSucceeded(OperatorEndPoint serverInfo) {
			synchronized (mTaskLock){
				try {
					mEscalationRemoteSupportTaskConnected = false;
					mEscalationResolveTask = null;

					mEscalationSessionState = new SessionState(serverInfo);
					mEscalationRemoteSupportTask = new RemoteSupportTask(mRemoteSupportTaskConfig, mEscalationSessionState.getEndPoint(), mRootPem, createProxyProperties(), OruServiceBase.this);
					new Thread(mEscalationRemoteSupportTask).start();
				} catch (OutOfMemoryError e) {
					Log.e(TAG, e.toString());
					onEscalationErrorByWebApi();
					cancelEscalationReservation(mEscalationCookie);
					mEscalationCookie = null;
					mEscalationRemoteSupportTask = null;
					mEscalationRemoteSupportTaskConnected = false;
				}
			}
		}

		@Override
		public void onFailed() {
			// Only drops the reference, so escalating() turns false once no other stage remains.
			synchronized (mTaskLock){
				mEscalationResolveTask = null;
			}
		}

		// The reservation is canceled outside the lock, using the cookie that the reserve stage
		// stored.
		@Override
		public void onAborted(OperatorEndPoint serverInfo) {
			synchronized (mTaskLock){
				mEscalationResolveTask = null;
			}
			cancelEscalationReservation(mEscalationCookie);
		}

		@Override
		public void onRequiredProxyAuthetication() {
			Log.e("mEscalationResolveTaskHandler", "mEscalationResolveTaskHandler.onRequiredProxyAuthetication()");
		}

		@Override
		public void onUnresolvedProxyHost() {
			Log.e("mEscalationResolveTaskHandler", "mEscalationResolveTaskHandler.onUnresolvedProxyHost()");
		}
	};

	/**
	 * First stage of escalation. It reserves a handover and receives a receipt number and a
	 * cookie.
	 */
	private ReserveTask.ICallback mEscalationReserveTaskHandler = new ReserveTask.ICallback() {
		@Override
		public void onSucceeded(ReserveResult result) {
			synchronized (mTaskLock) {
				mEscalationReserveTask = null;
				if (mRemoteSupportTaskConnected == false) {
					Log.w(TAG, "escalation reserve succeeded, but main task is already disconneected. give up to resolve and cancel reserve.");
					cancelEscalationReservation(result.cookie);
					return;
				}
				try {
					// The receipt must parse as a decimal int, so "0123" is reported as 123. A
					// non-numeric value leads to a handover error and no resolve.
					int receiptNumber = Integer.parseInt(result.receiptNumber);
					NativeRemoteTask.reportEscalationReceiptNumber(
							mRemoteSupportTask.getObjectId(),
							receiptNumber);
					mEscalationCookie = result.cookie;
					mEscalationResolveTask = new ResolveTask(
							mServerConfig,
							mEscalationResolveTaskConfig,
							mEscalationCookie, mUserId, createProxyProperties(), mEscalationResolveTaskHandler);
					new Thread(mEscalationResolveTask).start();
				} catch (NumberFormatException e) {
					Log.e(TAG, e.toString());
					onEscalationErrorByWebApi();
					mEscalationCookie = null;
					mEscalationResolveTask = null;
				} catch (OutOfMemoryError e) {
					Log.e(TAG, e.toString());
					onEscalationErrorByWebApi();
					mEscalationCookie = null;
					mEscalationResolveTask = null;
				}
			}
		}

		@Override
		public void onFailed() {
			synchronized (mTaskLock) {
				mEscalationReserveTask = null;
			}
		}

		@Override
		public void onAborted(ReserveResult reserveResult) {
			synchronized (mTaskLock) {
				mEscalationReserveTask = null;
			}
		}

		@Override
		public void onRequiredProxyAuthetication() {
			Log.e("mEscalationReserveTaskHandler", "mEscalationReserveTaskHandler.onUnresolvedProxyHost()");
		}

		@Override
		public void onUnresolvedProxyHost() {
			Log.e("mEscalationReserveTaskHandler", "mEscalationReserveTaskHandler.onUnresolvedProxyHost()");
		}
	};

	/**
	 * Guards mAcceptsPermanently, which is read on binder threads in registerCallback and written
	 * by request notifications and onStopped.
	 */
	private Object mAcceptsPermanentlyLock = new Object();
	/**
	 * Tri-state: null means no request is recorded; otherwise it holds the accept-permanently
	 * option that the pending request offered.
	 */
	private Boolean mAcceptsPermanently = null;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Assembles the system-information sources and registers them under byte keys 0 to 4, with
	 * keys 0 and 1 sharing the same basic items. The role and encoding handlers are passed in, so
	 * the peer's role report updates mUnicodeStatus. onPeerSetup calls it once per task, so each
	 * task gets its own provider.
	 */
	protected final SysInfo.IProvider createSysInfoProvider() {
		Log.d(TAG, "createSysInfoProvider()");

		final StaticItemIterator basicItems = new BasicItemsBuilder(this)
				.addOsItems(createOsResId())
				.addHardwareItems(createHardwareResId())
				.addCpuItems(createCpuResId())
				.addStorageItems(createStorageResId())
				.addDeviceStatusItems(createDeviceStatusResId(), true)
				.build();
		final StaticItemIterator connectivityItems = ConnectivityItemsBuilder.build(this, createNetworkTypeResId());
		final InstalledAppsIterator installedAppsItems = new InstalledAppsIterator(this);
		final RunningAppsIterator runningAppsItems = new RunningAppsIterator(this);

		final SysInfoAdaptor sysInfoAdapter = new SysInfoAdaptor(mRoleHandler, mProtocolEncodingHandler);
		sysInfoAdapter.add((byte) 0, basicItems);
		sysInfoAdapter.add((byte) 1, basicItems);
		sysInfoAdapter.add((byte) 2, connectivityItems);
		sysInfoAdapter.add((byte) 3, installedAppsItems);
		sysInfoAdapter.add((byte) 4, runningAppsItems);
		return sysInfoAdapter;
	}

	/**
	 * The string ids must exist before onStart calls startForeground, and NativeRemoteTask.init
	 * runs before any task can be created.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");

		super.onCreate();

		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		mStringResId = createStringResId();

		NativeRemoteTask.init();

		mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);

		mServerConfig = createServerConfig();
		mRemoteSupportTaskConfig = createRemoteTaskConfig();
		mEscalationReserveTaskConfig = createEscalationReserveTaskConfig();
		mEscalationResolveTaskConfig = createEscalationResolveTaskConfig();
		mEscalationCancelTaskConfig = createEscalationCancelTaskConfig();

		mWM = (WindowManager)getSystemService(WINDOW_SERVICE);
		mFVM = new FloatingViewManager(mWM);

		// If the root certificate cannot be read, mRootPem stays null and the service asks to stop
		// itself.
		try {
			mRootPem = getRootPem();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			stopSelf();
		}
	}

	/**
	 * The appName resource id doubles as the foreground notification id, first with an empty
	 * Notification. notifyEvent later replaces it through the same id.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");

		super.onStart(intent, startId);

		Log.d(TAG, "startForeground");
		startForeground(mStringResId.appName(), new Notification());

		// Intent にクリアが指示されている場合がある。
		if (isClearIntent(intent)) {
			// A clear intent wipes the operation log, restores the wallpaper and stops the
			// service.
			clearOperationLog();
			restoreWallpaper();
			stopSelf();
		}
	}

	/**
	 * Cancels every notification and releases the wake lock if a session was still holding it.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");

		super.onDestroy();
		if (null != mNM) {
			mNM.cancelAll();
		}
		releaseWakeLock();
	}

	/**
	 * Returning true makes the system call onRebind for later binds instead of onBind.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");

		super.onUnbind(intent);
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "onRebind");

		super.onRebind(intent);
	}

	//region RemoteSupportTask.ICallback

	@Override
	public void onStarted(RemoteSupportTask task) {
		// Only the main task sets these up, so the escalation task's start adds no second wake
		// lock, notification or status tracker.
		if (task != mRemoteSupportTask) return;

		// 画面がOffにならないようWakeLockを取得する
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "OruServiceBase");
		// Held until onStopped sees both tasks gone, or until onDestroy.
		mWakeLock.acquire();

		mNotification = createRemoteSupportNotification();

		// These trackers report back through onConnectionStatusChanged, onFunctionStatusChanged
		// and onExclusiveStatusChanged.
		mConnectionStatus = new ConnectionStatus(this);
		mFunctionStatus = new FunctionStatus(this);
	}

	/**
	 * デスクトップ共有の初期パラメータをセットアップします。
	 */
	private SparseIntArray setupDesktopSharingInitialParams() {
		// 既定値
		SparseIntArray params = new SparseIntArray();
		// Built-in defaults for keys 1 to 4. Subclass values take precedence, and only the keys it
		// leaves out are filled. If the subclass sets only key 2 to 15, the result holds 1→3,
		// 2→15, 3→0, 4→32768.
		params.append(1, 3);
		params.append(2, 20);
		params.append(3, 0);
		params.append(4, 32768);

		SparseIntArray initialParams = new SparseIntArray();
		setupDesktopSharingInitialParams(initialParams);

		// 設定されていない項目のデフォルト値を設定
		for (int i = 0; i < params.size(); i++) {
			int key = params.keyAt(i);
			if (initialParams.indexOfKey(key) < 0) {
				initialParams.append(key, params.get(key));
			}
		}

		return initialParams;
	}

	/**
	 * デスクトップ共有の初期パラメータを設定します。
	 * 設定されなかった項目には既定値が使われます。
	 * @param params 設定先のパラメータ
	 */
	protected abstract void setupDesktopSharingInitialParams(SparseIntArray params);

	/**
	 * Runs for both the main and the escalation task. It builds a fresh set of peer feature
	 * objects and registers each one natively under this task's object id. Afterwards, under the
	 * lock, it stores the objects the service uses later in the slot that matches the task.
	 */
	@Override
	public void onPeerSetup(RemoteSupportTask task, long objectId) {
		// The first available ODA context from the subclass list supplies the frame buffer and
		// user input used by the native side and by RemoteControl.
		IOdaSession odaSession = OdaContextWrappter.findFirstAvailable(createOdaContexts()).create();

		IInputView inputView = createInputView(mFVM, mHandler);
		RemoteControl remoteControl = new RemoteControl(this, this, inputView, odaSession.getUserInput(), mProtocolEncodingHandler);
		UrlPush urlPush = new UrlPush(this, this);
		Reboot reboot = new Reboot(this, this);
		Command command = new Command(this, this, mProtocolEncodingHandler,
				mStringResId.commandNotPermitted(),
				mStringResId.commandResultTimeout());
		Timer timer = new Timer(this, task);
		IPointView pointView = createPointView(mFVM, mHandler);
		PointIndicator pointIndicator = new PointIndicator(this, pointView);
		IPaintView paintView = createPaintView(mFVM, mHandler);
		DesktopPaint desktopPaint = new DesktopPaint(this, paintView);
		DesktopSharing desktopSharing = new DesktopSharing(this, this, task, createDesktopSharingParam());
		Escalation escalation = new Escalation(this, task);
		ClipboardSharing clipboardSharing = new ClipboardSharing(this);
		Vaccine vaccine = new Vaccine(this);
		SupportLog supportLog = new SupportLog(this, escalating());
		SysInfo.IProvider provider = createSysInfoProvider();
		SysInfo.ICallback sysInfoCallback = createSysInfoCallback();

		FileTransfer fileTransfer = new FileTransfer(this, this);
		FileListTransfer fileListTransfer = new FileListTransfer(this, this);

		NativeRemoteTask.setRemoteControl(objectId, remoteControl);
		NativeRemoteTask.setUrlPush(objectId, urlPush);
		NativeRemoteTask.setReboot(objectId, reboot);
		NativeRemoteTask.setCommand(objectId, command);
		NativeRemoteTask.setTimer(objectId, timer);
		NativeRemoteTask.setPointIndicator(objectId, pointIndicator);
		NativeRemoteTask.setDesktopPaint(objectId, desktopPaint);
		NativeRemoteTask.setDesktopSharing(objectId, desktopSharing);
		NativeRemoteTask.setEscalation(objectId, escalation);
		NativeRemoteTask.setClipboardSharing(objectId, clipboardSharing);
		NativeRemoteTask.setVaccine(objectId, vaccine);
		NativeRemoteTask.setSupportLog(objectId, supportLog);

		NativeRemoteTask.setSystemInformationPush(objectId, sysInfoCallback, provider);
		NativeRemoteTask.setFileTransfer(objectId, fileTransfer);
		NativeRemoteTask.setFileListTransfer(objectId, fileListTransfer);

		// RTC is registered only when the subclass returns a callback; the default returns null.
		Rtc.ICallback callback = createRtcCallback(task);
		if (null != callback) {
			NativeRemoteTask.setRTC(objectId, this, callback);
		}

		NativeRemoteTask.setOda(objectId, odaSession.getFrameBuffer(), odaSession.getUserInput(), this.getApplicationInfo().nativeLibraryDir);

		// Task identity picks the slots. The file-list object is kept only for the main task, and
		// a task that matches neither slot keeps its objects only on the native side.
		synchronized (mTaskLock) {
			if (task == mRemoteSupportTask) {
				mRemoteControl = remoteControl;
				mReboot = reboot;
				mDesktopSharing = desktopSharing;
				mFileListTransfer = fileListTransfer;
			} else if (task == mEscalationRemoteSupportTask) {
				mEscalationRemoteControl = remoteControl;
				mEscalationReboot = reboot;
				mEscalationDesktopSharing = desktopSharing;
			}
		}
	}

	@Override
	public void onConnecting(RemoteSupportTask task, int countOfTries) {
		Log.v(TAG, String.format("onConnecting(%d)", countOfTries));

		synchronized (mTaskLock) {
			// Connection status reflects the main task only; the escalation task's attempts are
			// not shown.
			if (task != mRemoteSupportTask) return;

			mConnectionStatus.notifyConnecting();
		}
	}

	/**
	 * Desktop-sharing parameters are pushed first for whichever task opened. For the main task,
	 * the service marks it connected, resumes any paused function, reports escalation as available
	 * and brings the activity forward. For the escalation task, the new peer is told escalation is
	 * disabled, and the source peer is re-enabled if it is still connected.
	 */
	@Override
	public void onSessionOpened(RemoteSupportTask task, long objectId) {
		Log.v(TAG, String.format("onSessionOpened(%d)", objectId));

		NativeRemoteTask.pushDesktopSharingParams(objectId, setupDesktopSharingInitialParams());

		synchronized (mTaskLock) {
			// エスカレーション先のOperatorタスクが開いた可能性もあるので、どれが開いたかを判定する
			if (task == mRemoteSupportTask) {
				mRemoteSupportTaskConnected = true;
				notifyConnected();
				mConnectionStatus.notifyConnected();				// ステータスをコネクション状態に更新
				// 一時停止ならばセッションの状態を引き継ぐ
				takeOverFunctionStatus(objectId);

				NativeRemoteTask.reportEscalationEnabled(objectId);

				resumeActivity();
			} else if (task == mEscalationRemoteSupportTask) {
				// 委譲されたOperatorタスクが開いた
				mEscalationRemoteSupportTaskConnected = true;		// 接続済みフラグON

				// mEscalationRequest was stored by startEscalation before the reserve thread
				// began, so it is set by the time this task opens.
				Log.d(TAG, String.format("reportEscalationDisabled(%s)", mEscalationRequest.toString()));
				NativeRemoteTask.reportEscalationDisabled(objectId, mEscalationRequest.toString());

				// 委譲元Operatorタスクが接続済みならエスカレーション可能を報告する。
				if (mRemoteSupportTask != null && mRemoteSupportTaskConnected) {
					NativeRemoteTask.reportEscalationEnabled(mRemoteSupportTask.getObjectId());
				} else {
					Log.d(TAG,"escalation source is not connected yet.");
				}
			}
		}
	}

	/**
	 * The main task's idle callback is the only place queued decisions reach the native layer,
	 * each process step consuming its own slot. Remote control is handled before reboot, and a
	 * reboot answer can queue and process remote control again. The escalation task only checks
	 * its stop flag here.
	 */
	@Override
	public void onIdle(RemoteSupportTask task, long objectId) {
		synchronized (mTaskLock) {
			if (task == mRemoteSupportTask) {
				processRemoteControlRequest(objectId);
				processRebootRequest(objectId);
				processStopRequest(task, mIsStopRequested);
				processFileListTransferRequest(objectId);
				processFileListTransferSendBlock(objectId);
				processFileTransferRequest(objectId);
				processFileTransferBlockEnd(objectId);
				processFileTransferAllEnd(objectId);
				processFileTransferError(objectId);
				processFileTransferRequestWithDest(objectId);
				processRtcVoipRequest(objectId);
			} else if (task == mEscalationRemoteSupportTask) {
				processStopRequest(task, mIsEscalationStopRequested);
			}
		}
	}

	/**
	 * An escalation task whose object id is still 0 counts as not yet set up, so it is aborted
	 * rather than swapped in.
	 */
	private int checkEscalationStatus() {
		if (mEscalationRemoteSupportTask == null) {
			return ESCALATION_IS_NOT_ACTIVATED_YET;
		} else {
			if (mEscalationRemoteSupportTask.getObjectId() != 0) {
				return ESCALATION_IS_ACTIVATED;
			} else {
				return ESCALATION_IS_ACTIVATING;
			}
		}
	}

	/**
	 * When the main session closes cleanly, the active function's end is logged. With an activated
	 * escalation, the peer-cancel echo is sent and the tasks are swapped. Otherwise any escalation
	 * stage is aborted and the thank-you or interrupt screen opens.
	 */
	@Override
	public void onSessionClosedSuccessfully(RemoteSupportTask task, long objectId) {
		// セッション終了
		Log.v(TAG, "onSessionClosedSuccessfully");

		synchronized (mTaskLock) {
			if (task == mRemoteSupportTask) {
				int escalationStatus = checkEscalationStatus();
				notifyAndLogFinished(mActiveExclusiveFunction, escalationStatus==ESCALATION_IS_ACTIVATED);

				switch (escalationStatus) {
					case ESCALATION_IS_ACTIVATED:
						onEscalationActivated();
						break;
					case ESCALATION_IS_ACTIVATING:
						Log.d(TAG, "Escalation is activating, but not active yet. abort escalation.");
						abortPendingEscalation();
						startThankyouOrInterruptActivity();
						break;
					case ESCALATION_IS_NOT_ACTIVATED_YET:
					default:
						Log.d(TAG, "Escalation is not activated yet. abort escalation.");
						abortPendingEscalation();
						startThankyouOrInterruptActivity();
						break;
				}
			} else if (task == mEscalationRemoteSupportTask) {
				Log.d(TAG, "escalation session closed successfully.");
			}
		}
	}

	/**
	 * getAndSet consumes the interrupt request so it applies once. The interrupt path keeps the
	 * operation log, while the thank-you path clears it along with the function status.
	 */
	private void startThankyouOrInterruptActivity() {
		if (mIsInterruptRequested.getAndSet(false)) {
			setStatus(STATUS_STOPPING);
			startInterruptActivity();
		} else {
			startThankyouActivity();
		}
	}

	/**
	 * The cursor stops, and the active exclusive function is recorded so that
	 * takeOverFunctionStatus can resume it after a retry connects.
	 */
	@Override
	public void onSessionClosed(RemoteSupportTask task, long objectId) {
		Log.v(TAG, String.format("onSessionClosed(%d)", objectId));

		synchronized (mTaskLock) {
			if (task != mRemoteSupportTask) return;

			mRemoteControl.stopCursor();
			handOverFunctionStatus(objectId);
		}
	}

	/**
	 * A main-task drop marks it disconnected, and it is aborted instead of retried when it had
	 * already closed. An escalation task that had connected is aborted on its first drop; one that
	 * never connected is left to retry.
	 */
	@Override
	public void onDisconnected(RemoteSupportTask task, int countOfTries) {
		Log.v(TAG, String.format("onDisconnected(%d)", countOfTries));

		synchronized (mTaskLock) {
			if (task == mRemoteSupportTask) {
				// 接続状態ステータスを更新
				mRemoteSupportTaskConnected = false;
				mConnectionStatus.notifyDisconnected();
				if (mRemoteSupportTask.hasClosed()) {
					Log.d(TAG, "give up to retry because task is already closed.");
					mRemoteSupportTask.abort();
				}
			} else if (task == mEscalationRemoteSupportTask) {
				// 接続済みだった場合はリトライせずに中断する
				if (mEscalationRemoteSupportTaskConnected) {
					Log.d(TAG, "escalation disconnected. give up to retry.");
					mEscalationRemoteSupportTask.abort();
				}
				mEscalationRemoteSupportTaskConnected = false;
			}
		}
	}

	@Override
	public void onFatalErrorOccured(RemoteSupportTask task) {
		Log.v(TAG, String.format("onFatalErrorOccured"));
	}

	/**
	 * Escalation is aborted and a reconnect screen starts, carrying the session snapshot and a
	 * copy of the log as an array.
	 */
	@Override
	public void onFailed(RemoteSupportTask task) {
		Log.v(TAG, "onFailed");
		synchronized (mTaskLock) {
			if (task == mRemoteSupportTask) {
				abortPendingEscalation();
				startActivity(createReconnectIntent(
						handoverSessionState(mShouldAcceptPermanentlyRemoteControlOnSessionOpend),
						mOperationLog.toArray(new String[mOperationLog.size()])));
			}
		}
	}

	/**
	 * Snapshot for reconnects and preferences: the current endpoint, the active exclusive
	 * function, the given accept flag, and the mOperationLog list itself.
	 */
	private SessionState handoverSessionState(boolean acceptPermanently) {
		return new SessionState(
				mSessionState.getEndPoint(),
				mActiveExclusiveFunction,
				acceptPermanently,
				mOperationLog);
	}

	@Override
	public void onAborted(RemoteSupportTask task) {
		Log.v(TAG, "onAborted");

		synchronized (mTaskLock) {
			if (task == mRemoteSupportTask) {
				startThankyouActivity();
			}
		}
	}

	/**
	 * Clears the slot of whichever task stopped. When the escalation task stops while a main stop
	 * is pending, the main task is stopped now. Once both slots are empty, the wake lock,
	 * notification and foreground state are released and the status returns to IDLE; notifyStopped
	 * runs outside the lock.
	 */
	@Override
	public void onStopped(RemoteSupportTask task) {
		Log.v(TAG, "onStopped");

		boolean autoStop = false;
		synchronized (mTaskLock) {
			if (task == mRemoteSupportTask) {
				mRemoteSupportTaskConnected = false;
				mRemoteSupportTask = null;
			} else if (task == mEscalationRemoteSupportTask) {
				mEscalationRemoteSupportTaskConnected = false;
				mEscalationRemoteSupportTask = null;

				// エスカレーションタスクを終了し終わっているので、メインタスクの停止を行う。
				if (mRemoteSupportTaskStopHasPending) {
					Log.d(TAG, "escalation stopped. stop main task...");
					stopMainTask();
				}
			}

			// After an escalation swap, the old main task matches neither slot, so its stop cannot
			// end the session while the promoted task runs.
			if ((mRemoteSupportTask == null) && (mEscalationRemoteSupportTask == null)) {
				// 両方のタスクが終了した
				releaseWakeLock();

				mNotification.cancel();
				stopForeground(true);

				autoStop = true;
				setStatus(STATUS_IDLE);
			}
		}

		clearAcceptsPermanently();

		if (autoStop) {
			notifyStopped();
		}
	}

	/**
	 * The null check makes a second call, such as from onDestroy after onStopped, do nothing.
	 */
	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	//endregion

	//region ConnectionStatus.ICallback

	@Override
	public void onConnectionStatusChanged(int oldStatus, int newStatus) {
		// A "connected" entry already in the log separates first-time wording from reconnect
		// wording. Failures and reconnect attempts are only logged, while successes and
		// disconnects also update the notification.
		Log.v(TAG, String.format("Connection Status has changed %d -> %d.", oldStatus, newStatus));

		switch (newStatus) {
		case ConnectionStatus.CONNECT_NG:
			if (isConnectedLog()) {
				addOperationLog(getString(mStringResId.notifyReconnecting()));
			} else {
				addOperationLog(getString(mStringResId.notifyConnecting()));
			}
			break;
		case ConnectionStatus.CONNECT_OK:
			if (isConnectedLog()) {
				notifyEvent(mStringResId.notifyReconnected());
			} else {
				notifyEvent(mStringResId.notifyConnected());
			}
			break;
		case ConnectionStatus.DISCONNECTED:
			notifyEvent(mStringResId.notifyDisconnected());
			break;
		case ConnectionStatus.RECONNECTING:
		case ConnectionStatus.RECONNECT_NG:
			addOperationLog(getString(mStringResId.notifyReconnecting()));
			break;
		case ConnectionStatus.RECONNECT_OK:
			notifyEvent(mStringResId.notifyReconnected());
			break;
		}
	}

	//endregion

	//region FunctionStatus.ICallback

	@Override
	public void onFunctionStatusChanged(int status, boolean isUsingCommand) {
		// A running command overrides the exclusive state. Only point indicator, desktop paint and
		// remote control are added to the log.
		String text;
		if (isUsingCommand) {
			// コマンド中
			text = getString(mStringResId.notifyStateCommand());
		} else {
			switch (status) {
			case FunctionStatus.POINT_INDICATOR:
				text = getString(mStringResId.notifyStatePointIndicator());
				addOperationLog(text);
				break;
			case FunctionStatus.DESKTOP_PAINT:
				text = getString(mStringResId.notifyStateDesktopPaint());
				addOperationLog(text);
				break;
			case FunctionStatus.REMOTE_CONTROL:
				text = getString(mStringResId.notifyStateRemoteControl());
				addOperationLog(text);
				break;
			default:
				text = getString(mStringResId.notifyStateNone());
			}
		}
		mNotification.setStatus(text);
	}

	@Override
	public void onExclusiveStatusChanged(int oldStatus, int newStatus) {
		// Kept for handOverFunctionStatus, handoverSessionState and notifyAndLogFinished.
		mActiveExclusiveFunction = newStatus;
		Log.v(TAG, String.format("onExclusiveStatusChanged %d -> %d", oldStatus, newStatus));
	}

	@Override
	public void onCommandStatusChanged(boolean oldStatus, boolean newStatus) {
		Log.v(TAG, String.format("onCommandStatusChanged %b -> %b", oldStatus, newStatus));
	}
	//endregion

	//region RemoteControl.ICallback

	@Override
	public void onRemoteControlRequested(boolean needConfirm, boolean permitPermanently) {
		// A request that needs confirmation is marked pending and shown to the user. Otherwise
		// ACCEPT is queued and applied on the next idle.
		Log.v(TAG, "onRemoteControlRequested");
		notifyEvent(mStringResId.notifyRemoteControlRequested());
		if (needConfirm) {
			mHasPendingRemoteControlRequest = true;
			mRemoteControlCanceled.set(false);
			resumeActivity();
			notifyRemoteControlRequested(permitPermanently);
		} else {
			// 自動許可
			mHasPendingRemoteControlRequest = false;
			mRemoteControlCanceled.set(false);
			setRemoteControlPermitted(REMOTE_CONTROL_PERMISSION_ACCEPT);
		}
	}

	@Override
	public void onRemoteControlCanceled() {
		// The peer-initiated cancel always echoes CANCELED_BY_PEER to the callbacks.
		onRemoteControlCanceled(true);
	}

	/**
	 * リモートコントロールの依頼がキャンセルされた場合に呼び出されます。
	 */
	private void onRemoteControlCanceled(boolean sendVoid) {
		// notifyAndLogFinished calls this with sendVoid false when the session ends without an
		// activated escalation, so no cancel is echoed then.
		Log.v(TAG, "onRemoteControlCanceled");
		mHasPendingRemoteControlRequest = false;
		mRemoteControlCanceled.set(true);
		notifyEvent(mStringResId.notifyRemoteControlCanceled());
		if (sendVoid) {
			notifyRemoteControlPermitted(REMOTE_CONTROL_PERMISSION_CANCELED_BY_PEER);
		}
	}

	/**
	 * リモートコントロールが終了された場合に呼び出されます。
	 */
	@Override
	public void onRemoteControlFinished() {
		Log.v(TAG, "onRemoteControlFinished");
		mHasPendingRemoteControlRequest = false;
		mRemoteControlCanceled.set(false);
		notifyEvent(mStringResId.notifyRemoteControlFinished());

		mFunctionStatus.notifyRemoteControlFinished();
	}
	//endregion

	//region UrlPush.ICallback

	@Override
	public void onUrlPushed(final String url) {
		// Pending event text is cleared from the notification before the URL event is shown.
		mNotification.notifyClear();

		notifyEvent(mStringResId.notifyUrlReceived());
	}
	//endregion

	//region Reboot.ICallback

	/**
	 * 端末の再起動許可をユーザーに問い合わせます。
	 * @param remoteControlActive リモートコントロール中の場合はtrue
	 */
	@Override
	public void onRebootRequested(final boolean remoteControlActive) {
		// While remote control is active, DECLINE is queued for it. processRebootRequest resumes
		// control after the user answers when the Reboot object reports it was controlling.
		if (remoteControlActive) {
			setRemoteControlPermitted(REMOTE_CONTROL_PERMISSION_DECLINE);
		}
		notifyEvent(mStringResId.notifyRebootRequested());

		// 再起動許諾確認
		resumeActivity();
		notifyRebootRequested();
	}

	/**
	 * 再起動する直前に呼び出されます。
	 */
	@Override
	public void onReadyToReboot() {
		// 次回起動時のため現時点の状態を保存する
		putToPreferences(mRemoteControl.getAcceptsPermanently());
	}
	//endregion

	//region Vaccine.ICallback

	/**
	 * 操作開始時に呼び出されます。
	 */
	@Override
	public void onVaccineRequested() {

		// A vaccine request during an escalation re-reports escalation as available to the main
		// peer.
		if (this.escalating()) {
			NativeRemoteTask.reportEscalationEnabled(mRemoteSupportTask.getObjectId());
		}
	}

	/**
	 * 中断する際に呼び出されます。
	 */
	@Override
	public void onVaccineInterrupted() {
		// Acts only while STARTED. It logs, saves the session for the next launch, notifies the
		// app, and flags the interrupt so the closing path shows the interrupt screen instead of
		// thank-you. Then it stops the tasks.
		synchronized (mTaskLock) {
			// 起動中の場合のみ処理する
			if (mStatus == STATUS_STARTED) {
				addOperationLog(getString(mStringResId.notifyInterrupt()));

				// 次回起動時のため現時点の状態を保存する
				putToPreferences(mRemoteControl.getAcceptsPermanently());

				notifyInterruptRequested();

				NativeRemoteTask.reportEscalationEnabled(mRemoteSupportTask.getObjectId());

				mIsInterruptRequested.set(true);
				stopTasks();
			} else {
				Log.d(TAG, "onVaccineInterrupted ignored.");
			}
		}
	}
	//endregion

	//region Command.ICallback

	/**
	 * コマンドが開始された場合に呼び出されます。
	 */
	@Override
	public void onExecuteStarted() {
		// Command progress also marks the function tracker, which moves the notification text to
		// the command state.
		notifyEvent(mStringResId.notifyCommandStarted());
		mFunctionStatus.notifyCommandStarted();
	}

	/**
	 * コマンドが終了された場合に呼び出されます。
	 */
	@Override
	public void onExecuteFinished() {
		notifyEvent(mStringResId.notifyCommandFinished());

		mFunctionStatus.notifyCommandFinished();
	}

	/**
	 * ショートカットコマンドが実行された場合に呼び出されます。
	 */
	public void onShortcutExecuted() {
		// Clears earlier event text before showing the shortcut event.
		mNotification.notifyClear();
		notifyEvent(mStringResId.notifyShortcutExecuted());
	}
	//endregion

	//region Timer.ICallback

	/**
	 * タイマーの表示状態が変更されたときに呼び出されます。
	 */
	@Override
	public void onTimerVisibilityChanged(boolean visible, Object displayer) {
		synchronized (mTaskLock) {
			// The Timer was built with its task as displayer, so only the main task's timer drives
			// the notification.
			if (displayer != mRemoteSupportTask) return;

			if (visible) {
				mNotification.showTimer();
			} else {
				mNotification.hideTimer();
			}
		}
	}

	/**
	 * 経過時間が変更されたときに呼び出されます。
	 */
	@Override
	public void onTimerElapsed(long elapsedTime, Object displayer) {
		synchronized (mTaskLock) {
			if (displayer != mRemoteSupportTask) return;

			mNotification.setTimerElapsed(elapsedTime);
		}
	}
	//endregion

	//region PointIndicator.ICallback

	/**
	 * ポインタインジケータが開始された場合に呼び出されます。
	 */
	@Override
	public void onPointIndicatorStarted() {
		notifyEvent(mStringResId.notifyPointIndicatorStarted());

		mFunctionStatus.notifyPointIndicatorStarted();
	}

	/**
	 * ポインタインジケータが停止された場合に呼び出されます。
	 */
	@Override
	public void onPointIndicatorStopped() {
		notifyEvent(mStringResId.notifyPointIndicatorStopped());

		mFunctionStatus.notifyPointIndicatorFinished();
	}

	//endregion

	//region DesktopPaint.ICallback

	/**
	 * デスクトップに描画を開始した場合に呼び出されます。
	 */
	@Override
	public void onDesktopPaintStarted() {
		notifyEvent(mStringResId.notifyDesktopPaintStarted());
		mFunctionStatus.notifyDesktopPaintStarted();
	}

	/**
	 * デスクトップへの描画を終了した場合に呼び出されます。
	 */
	@Override
	public void onDesktopPaintStopped() {
		notifyEvent(mStringResId.notifyDesktopPaintStopped());

		mFunctionStatus.notifyDesktopPaintFinished();
	}
	//endregion

	//region Escalation.ICallback

	/**
	 * エスカレーションリクエストにまつわるWebAPIでエラーが発生した場合に呼び出されます。
	 */
	private void onEscalationErrorByWebApi() {
		// Reports through the main task, so mRemoteSupportTask must be set when this runs.
		NativeRemoteTask.reportEscalationError(
			mRemoteSupportTask.getObjectId(),
			NativeRemoteTask.ESCALATION_ERROR_TYPE_HANDOVER_FAILED);
	}

	/**
	 * The cancel runs on its own thread and its result is not observed here.
	 */
	private void cancelEscalationReservation(String cookie) {
		CancelTask cancelTask = new CancelTask(
			mServerConfig,
			mEscalationCancelTaskConfig,
			mUserId,
			cookie,
			createProxyProperties());
		Thread cancelTaskThread = new Thread(cancelTask);
		cancelTaskThread.start();
	}

	/**
	 * Resets the escalation stop flag, request and cookie, then starts the reserve thread. The
	 * request is stored only after the thread has started. On OutOfMemoryError the peer gets a
	 * handover error and null is returned, so escalating() stays false.
	 */
	private ReserveTask startEscalation(EscalationRequest escalationRequest, long objectId) {
		// エスカレーション予約リクエスト
		mIsEscalationStopRequested.set(false);
		mEscalationRequest = null;
		mEscalationCookie = null;

		synchronized (mTaskLock) {
			try {
				ReserveTask reserveTask = new ReserveTask(
						mServerConfig,
						mEscalationReserveTaskConfig,
						mUserId,
						createProxyProperties(),
						mEscalationReserveTaskHandler);
				Thread reserveTaskThread = new Thread(reserveTask);
				reserveTaskThread.start();
				// 保持
				mEscalationRequest = escalationRequest;
				return(reserveTask);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, e.toString());
				NativeRemoteTask.reportEscalationError(objectId, NativeRemoteTask.ESCALATION_ERROR_TYPE_HANDOVER_FAILED);
			}
			return(null);
		}
	}

	private void reportEscalationAlreadyStarted(long objectId) {
		// 二重エスカレーション
		Log.e(TAG, "escalaction start requested, but escalation has already run.");
		NativeRemoteTask.reportEscalationError(objectId, NativeRemoteTask.ESCALATION_ERROR_TYPE_ALREADY_STARTED);
	}

	/**
	 * エスカレーション開始要求時
	 *
	 * @param escalationRequest
	 * @param taskObject
	 */
	@Override
	public void onEscalationStartRequested(EscalationRequest escalationRequest, Object taskObject) {
		// A request from the main task starts escalation unless one is already running; in that
		// case it is refused and escalation is re-enabled. A request from the escalation task is
		// refused and reported as disabled there. Any other source is only logged.
		Log.d(TAG, String.format("onEscalationStartRequested: %s", escalationRequest.toString()));

		synchronized (mTaskLock) {
			if (taskObject instanceof RemoteSupportTask) {
				RemoteSupportTask task = (RemoteSupportTask) taskObject;
				long objectId = task.getObjectId();
				if (task == mRemoteSupportTask) {
					// 委譲元Op
					if (this.escalating()) {
						// 二重エスカレーション
						reportEscalationAlreadyStarted(objectId);
						NativeRemoteTask.reportEscalationEnabled(objectId);
					} else {
						Log.d(TAG, "start escalation soon..");
						mEscalationReserveTask = startEscalation(escalationRequest, objectId);
					}
				} else {
					if (task == mEscalationRemoteSupportTask) {
						// 委譲先Op 二重エスカレーション。
						reportEscalationAlreadyStarted(objectId);
						NativeRemoteTask.reportEscalationDisabled(objectId, mEscalationRequest.toString());
					} else {
						// これ以外のタスク
						Log.e(TAG, "onEscalationAbortRequested from unknown task.");
					}
				}
			} else {
				// タスク以外のオブジェクト
				Log.e(TAG, "onEscalationStartRequested from unknown object.");
			}
		}
	}

	/**
	 * エスカレーション中止要求時。
	 *
	 * @param taskObject
	 */
	@Override
	public void onEscalationAbortRequested(Object taskObject)
	{
		// Only the main task may abort: the source peer is re-enabled and every escalation stage
		// is aborted.
		Log.d(TAG, "onEscalationAbortRequested");

		synchronized (mTaskLock) {
			if (taskObject instanceof RemoteSupportTask) {
				RemoteSupportTask task = (RemoteSupportTask) taskObject;
				long objectId = task.getObjectId();
				if (task == mRemoteSupportTask) {
					// 委譲元Op
					if (this.escalating()) {
						Log.d(TAG, "abort escalation soon..");
						NativeRemoteTask.reportEscalationEnabled(objectId);

						abortPendingEscalation();
					} else {
						Log.e(TAG, "escalation abort requested, but not escalating.");
					}
				} else {
					if (task == mEscalationRemoteSupportTask) {
						Log.e(TAG, "must not reach here! escalation abroted from escalating.");
					} else {
						// これ以外のタスク
						Log.e(TAG, "onEscalationAbortRequested from unknown task.");
					}
				}
			} else {
				// タスク以外のオブジェクト
				Log.e(TAG, "onEscalationAbortRequested from unknown object.");
			}
		}
	}

	/**
	 * True while any stage exists. Each stage's callbacks drop their reference when it ends, which
	 * turns this false again.
	 */
	private boolean escalating() {
		return (mEscalationReserveTask != null || mEscalationResolveTask != null || mEscalationRemoteSupportTask != null);
	}
	//endregion

	protected boolean isEscalationTask(RemoteSupportTask task) {
		// Lets subclasses tell which task an RTC callback or other task-bound event belongs to.
		return (task == mEscalationRemoteSupportTask);
	}

	public void notifyStopRequested() {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onStopRequested();
			}
		});
	}

	public void notifyStopped() {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onStopped();
			}
		});
	}

	public void notifyConnected() {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onConnected();
			}
		});
	}

	private void updateAcceptsPermanently(final Boolean acceptsPermanently) {
		synchronized (mAcceptsPermanentlyLock) {
			// Serialized with registerCallback's replay through mAcceptsPermanentlyLock.
			Log.d(TAG, String.format("updateAcceptsPermanently(%s) -> %s", null == mAcceptsPermanently ? "null" : String.valueOf(mAcceptsPermanently), String.valueOf(acceptsPermanently)));
			mAcceptsPermanently = acceptsPermanently;
		}
	}

	private void clearAcceptsPermanently() {
		updateAcceptsPermanently(null);
	}

	private void notifyRemoteControlRequested(final boolean acceptsPermanently) {
		// Recorded before the broadcast, so a callback that registers afterwards is replayed by
		// registerCallback.
		updateAcceptsPermanently(acceptsPermanently);
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onRemoteControlRequested(acceptsPermanently);
			}
		});
	}

	private void notifyRemoteControlPermitted(final int permission) {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onRemoteControlPermitted(permission);
			}
		});
	}

	private void notifyFileListTransferRequested(final boolean bNextConfirm) {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onFileListTransferRequested(bNextConfirm);
			}
		});
	}

	private void notifyFileListTransferPermitted(final int permission) {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onFileListTransferPermitted(permission);
			}
		});
	}

	private void notifyFileTransferReceiveRequested(final String [] files) {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onFileTransferReceiveRequested(files);
			}
		});
	}

	private void notifyFileTransferError() {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onFileTransferError();
			}
		});
	}

	private void notifyFileTransferSendRequestedWithDest(final String destDir, final String [] fileList) {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onFileTransferSendRequestedWithDest(destDir, fileList);
			}
		});
	}

	private void notifyRebootRequested() {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onRebootRequested();
			}
		});
	}

	/**
	 * 再起動の許可/拒否をコールバックに通知します。
	 * @param permitted 再起動を許可する場合にはtrue
	 */
	private void notifyRebootPermitted(final boolean permitted) {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onRebootPermitted(permitted);
			}
		});
	}

	private void notifyInterruptRequested() {
		walkCallbacks(new CallbackWalker() {
			@Override
			public void onCallback(IOruServiceCallback callback) throws RemoteException {
				callback.onInterruptRequested();
			}
		});
	}

	/**
	 * Synchronized because RemoteCallbackList allows only one broadcast at a time. A
	 * RemoteException from one callback is logged and the loop moves on to the rest.
	 */
	private synchronized void walkCallbacks(CallbackWalker walker) {
		int n = mCallbackList.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				walker.onCallback(mCallbackList.getBroadcastItem(i));
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
			}
		}
		mCallbackList.finishBroadcast();
	}

	private interface CallbackWalker
	{
		void onCallback(IOruServiceCallback callback)  throws RemoteException;
	}

	/**
	 * Writes only into an empty slot. If DECLINE is queued by a reboot request and the user's
	 * ACCEPT arrives before the next idle, the ACCEPT is logged and dropped.
	 */
	private void setRemoteControlPermitted(int permission) {
		if (mRemoteControlPermitted.compareAndSet(REMOTE_CONTROL_PERMISSION_INVALID, permission) == false) {
			Log.w(TAG, "mRemoteControlPermitted is already set.");
		}
	}

	private void setFileListTransferPermitted(int permission) {
		if (mFileListTransferPermitted.compareAndSet(FILELIST_TRANSFER_PERMISSION_INVALID, permission) == false) {
			Log.w(TAG, "mFileListTransferPermitted is already set.");
		}
	}

	private void setFileListTransferSendBlock(int status) {
		if (mFileListTransferSendBlock.compareAndSet(FILELIST_TRANSFER_SEND_INVALID, status) == false) {
			Log.w(TAG, "mFileListTransferSendBlock is already set.");
		}
	}

	private void setVoipState(int state) {
		if (mRtcVoipState.compareAndSet(RTC_VOIP_INVALID, state) == false) Log.w(TAG, "mRtcVoipState is already set.");
	}

	/**
	 * Drains the slot. ACCEPT and ACCEPT_PERMANENTLY send true, and the permanent variant is also
	 * stored on RemoteControl. DECLINE sends false with a declined event. CANCELED_BY_PEER sends
	 * false with no event.
	 */
	private void processRemoteControlRequest(long objectId) {
		int permission = mRemoteControlPermitted.getAndSet(REMOTE_CONTROL_PERMISSION_INVALID);
		if (permission != REMOTE_CONTROL_PERMISSION_INVALID) {
			Log.v(TAG, "remote soon....");
			boolean accept = (permission == REMOTE_CONTROL_PERMISSION_ACCEPT || permission == REMOTE_CONTROL_PERMISSION_ACCEPT_PERMANENTLY);
			NativeRemoteTask.permitRemoteControl(objectId, accept);
			mRemoteControl.setCursorSyncEnabled(accept);
			if (permission == REMOTE_CONTROL_PERMISSION_ACCEPT_PERMANENTLY) {
				mRemoteControl.setAcceptsPermanently(true);
			}
			if (accept) {
				notifyEvent(mStringResId.notifyRemoteControlAccepted());
				mFunctionStatus.notifyRemoteControlStarted();
			} else {
				if (permission == REMOTE_CONTROL_PERMISSION_DECLINE) {
					notifyEvent(mStringResId.notifyRemoteControlDeclined());
				}
			}
		}
	}

	/**
	 * Drains the slot and answers the peer with a fixed code and a file count for each case. On
	 * acceptance the directory is listed afresh and the index resets; a null listing is answered
	 * with the same code as an invalid directory. Values without a case send nothing.
	 */
	private void processFileListTransferRequest(long objectId) {
		int permission = mFileListTransferPermitted.getAndSet(FILELIST_TRANSFER_PERMISSION_INVALID);
		if (permission == FILELIST_TRANSFER_PERMISSION_INVALID) {
			return;
		}
		switch (permission) {
			case FILELIST_TRANSFER_PERMISSION_DECLINE:
				Log.d(TAG, "FileListTransfer was declined.");
				NativeRemoteTask.permitFileListTransfer(objectId, 1, 0);
				break;
			case FILELIST_TRANSFER_PERMISSION_ACCEPT:
			case FILELIST_TRANSFER_PERMISSION_ACCEPT_PERMANENTLY:
				if (mFileList != null) {
					mFileList.clear();
				}
				mFileList = FileListHelper.createFileList(mFileListTransferDir);
				mFileListIndex = 0;
				if (mFileList != null) {
					int file_count = mFileList.size();
					Log.d(TAG, "FileListTransfer file_count = " + file_count);
					Log.v(TAG, "FileListTransfer will be permitted soon....");
					NativeRemoteTask.permitFileListTransfer(objectId, 0, file_count);
				} else {
					Log.d(TAG, "FileListTransfer create file list error.");
					NativeRemoteTask.permitFileListTransfer(objectId, 3, 0);
				}
				break;
			case FILELIST_TRANSFER_PERMISSION_NOT_READABLE_DIR:
				Log.d(TAG, "FileListTransfer is not readable dir.");
				NativeRemoteTask.permitFileListTransfer(objectId, 2, 0);
				break;
			case FILELIST_TRANSFER_PERMISSION_INVALID_DIR:
				Log.d(TAG, "FileListTransfer invalid dir.");
				NativeRemoteTask.permitFileListTransfer(objectId, 3, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the next chunk of the listing XML from mFileListIndex. rc 1 means more remain: the
	 * index advances by the count in the chunk, so 100 packed entries move it from 0 to 100. rc 0
	 * sends the final chunk and resets, and rc -1 resets and reports an error.
	 */
	private void processFileListTransferSendBlock(long objectId) {
		int status = mFileListTransferSendBlock.getAndSet(FILELIST_TRANSFER_SEND_INVALID);
		if (status != FILELIST_TRANSFER_SEND_REQUEST) {
			return;
		}
		Log.v(TAG, "processFileListTransferSendBlock xml will be sent.");
		StringBuilder xmlBuf = new StringBuilder();
		// Single-element array used as an out-parameter for the number of entries packed.
		int [] file_count = new int[1];
		file_count[0] = 0;
		int rc = FileListHelper.buildFileListXml(mFileListTransferDir, mFileList, mFileListIndex, xmlBuf, file_count);
		Log.d(TAG, "processFileListTransferSendBlock() xml file count:" + Integer.toString(file_count[0]));
		Log.d(TAG, "processFileListTransferSendBlock() xml:" + xmlBuf.toString());
		if (rc == 1) {	// continue
			mFileListIndex += file_count[0];
			NativeRemoteTask.sendBlockFileListTransfer(objectId, file_count[0], xmlBuf.toString(), 1);
		} else if (rc == 0) { // normal end
			mFileListIndex = 0;
			mFileList.clear();
			NativeRemoteTask.sendBlockFileListTransfer(objectId, file_count[0], xmlBuf.toString(), 0);
		} else if (rc == -1) {
			// error
			mFileListIndex = 0;
			mFileList.clear();
			NativeRemoteTask.sendErrorFileListTransfer(objectId);
		}
	}

	/**
	 * On acceptance the index resets, the first file opens, and the first block is read and sent
	 * here. Later blocks come from onFileTransferContinued. Open or read failures send an empty
	 * block with code 2, and a decline sends code 1. The local error path runs only when that send
	 * itself fails.
	 */
	private void processFileTransferRequest(long objectId) {
		int permission = mFileTransferPermitted.getAndSet(FILE_TRANSFER_PERMISSION_INVALID);
		if (permission != FILE_TRANSFER_PERMISSION_INVALID) {
			byte [] block = new byte[0];
			boolean accept = (permission == FILE_TRANSFER_PERMISSION_ACCEPT);
			if (accept) {
				mFileTransferFileCount = 0;
				try {
					fileTransferOpenFile();
				} catch (FileNotFoundException e) {
					Log.e(TAG, e.toString());
					if (fileTransferSendBlock(0, block, 2) != 0) {
						fileTransferError();
						return;
					}
					return;
				}
				int blockSize = 0;
				try {
					blockSize = mFileTransferInput.available();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					if (fileTransferSendBlock(0, block, 2) != 0) {
						fileTransferError();
						return;
					}
					return;
				}
				// An empty first file allocates a zero-length block, so read returns 0 rather than
				// -1 and a 0-byte block is sent. The next continuation sees available() 0 and ends
				// the file.
				if (blockSize > mFileTransfeBlockSize) {
					block = new byte[mFileTransfeBlockSize];
				} else {
					block = new byte[blockSize];
				}
				try {
					blockSize = mFileTransferInput.read(block);
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					if (fileTransferSendBlock(0, new byte[0], 2) != 0) {
						fileTransferError();
						return;
					}
					return;
				}
				if (blockSize == -1) {
					fileTransferBlockEnd();
				} else {
					if (fileTransferSendBlock(blockSize, block, 0) != 0) {
						fileTransferError();
						return;
					}
				}
			} else {
				if (fileTransferSendBlock(0, block, 1) != 0) {
					fileTransferError();
					return;
				}
			}
		}
	}

	/**
	 * One-shot flag: each block end raised since the last idle produces at most one native
	 * block-end message.
	 */
	private void processFileTransferBlockEnd(long objectId) {
		int blockEnd = mFileTransferBlockEnd.getAndSet(-1);
		if (blockEnd == 1) {
			NativeRemoteTask.sendBlockEndFileTransfer(objectId);
		}
	}

	private void processFileTransferAllEnd(long objectId) {
		int end = mFileTransferEnd.getAndSet(-1);
		if (end == 1) {
			NativeRemoteTask.sendAllEndFileTransfer(objectId);
		}
	}

	private void processFileTransferError(long objectId) {
		int error = mFileTransferError.getAndSet(-1);
		if (error == 1) {
			NativeRemoteTask.sendErrorFileTransfer(objectId);
		}
	}

	/**
	 * Only the answer goes to native; the file data then arrives through onFileReceived.
	 */
	private void processFileTransferRequestWithDest(long objectId) {
		int permission = mFileTransferPermittedWithDest.getAndSet(FILE_TRANSFER_PERMISSION_INVALID);
		if (permission != FILE_TRANSFER_PERMISSION_INVALID) {
			boolean accept = (permission == FILE_TRANSFER_PERMISSION_ACCEPT);
			NativeRemoteTask.permitFileTransferWithDest(objectId, accept);
		}
	}

	/**
	 * Accepting the reboot logs it, restores the wallpaper and abandons any escalation. If the
	 * request arrived during remote control, control is resumed and ACCEPT is queued and processed
	 * at once. The native reboot answer is sent last.
	 */
	private void processRebootRequest(long objectId) {
		int permission = mRebootPermitted.getAndSet(-1);
		if (permission != -1) {
			if (permission == 1) {
				Log.v(TAG, "reboot soon....");

				notifyEvent(mStringResId.notifyRebootAccepted());
				restoreWallpaper();

				if (this.escalating()) {
					NativeRemoteTask.reportEscalationEnabled(mRemoteSupportTask.getObjectId());
					abortPendingEscalation();
				}
			} else {
				notifyEvent(mStringResId.notifyRebootDeclined());
			}

			// リモートコントロール中の要求だった場合はリモートコントロールを再開する
			if (mReboot.isRemoteControlling()) {
				resumeRemoteControl(objectId);
				setRemoteControlPermitted(REMOTE_CONTROL_PERMISSION_ACCEPT);
				processRemoteControlRequest(objectId);
			}

			NativeRemoteTask.permitReboot(objectId, permission == 1);
		}
	}

	/**
	 * compareAndSet from true to false consumes the request, so close is attempted once per
	 * request. Without a request the result is true.
	 */
	private boolean processStopRequest(RemoteSupportTask task, AtomicBoolean stopTaskRequest) {
		if (stopTaskRequest.compareAndSet(true, false)) {
			Log.v(TAG, "close soon....");
			return task.close();
		}
		return true;
	}

	/**
	 * Answering the call happens only when the Rtc object allows ANSWER. Mute requests toggle the
	 * local primary audio track and pass the new state to onRtcMute.
	 */
	protected void processRtcVoipRequest(long objectId) {
		final int state = mRtcVoipState.getAndSet(RTC_VOIP_INVALID);
		if (state == RTC_VOIP_INVALID) {
			return;
		}
		Log.v(TAG, "voip soon....");
		switch (state) {
			case RTC_VOIP_REQUEST_START:
				if (null != mRtc && mRtc.canOperate(Rtc.Operation.ANSWER)) {
					mRtc.answer();
				}
				break;
			case RTC_VOIP_REQUEST_MUTE_ON:
				if (null != mRtc) {
					mRtc.setLocalPrimaryAudioTrackEnabled(false);
					onRtcMute(true);
				}
				break;
			case RTC_VOIP_REQUEST_MUTE_OFF:
				if (null != mRtc) {
					mRtc.setLocalPrimaryAudioTrackEnabled(true);
					onRtcMute(false);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * エスカレーションにまつわるタスクを全て中断します。
	 */
	private void abortPendingEscalation() {
		// Aborts every escalation stage that exists. The references are cleared by each stage's
		// own callbacks, not here.
		synchronized (mTaskLock) {
			if (mEscalationRemoteSupportTask != null) {
				mEscalationRemoteSupportTask.abort();
			}

			if (mEscalationResolveTask != null) {
				mEscalationResolveTask.abort();
			}

			if (mEscalationReserveTask != null) {
				mEscalationReserveTask.abort();
			}
		}
	}

	/**
	 * セッション一時停止状態を引き継ぎます。
	 */
	private void takeOverFunctionStatus(long objectId) {
		// Clears the tracker and resumes the paused exclusive function: remote control natively
		// and with the cursor, desktop paint natively; other functions are not resumed. The stored
		// accept-permanently value goes to the new RemoteControl, and the pending state is
		// consumed.
		Log.v(TAG, String.format("takeOverFunctionStatus(%d)", mPendingExclusiveFunction));

		mActiveExclusiveFunction = FunctionStatus.NONE;
		mFunctionStatus.clear();
		switch (mPendingExclusiveFunction) {
		case FunctionStatus.REMOTE_CONTROL:
			Log.v(TAG, "resume remote control..");
			resumeRemoteControl(objectId);

			notifyEvent(mStringResId.notifyRemoteControlAccepted());
			mFunctionStatus.notifyRemoteControlStarted();
			break;
		case FunctionStatus.DESKTOP_PAINT:
			NativeRemoteTask.resumeDesktopPaint(objectId);
			break;
		}

		mRemoteControl.setAcceptsPermanently(mShouldAcceptPermanentlyRemoteControlOnSessionOpend);
		mPendingExclusiveFunction = FunctionStatus.NONE;
	}

	/**
	 * セッションを一時停止し、その機能の状態をハンドオーバーします。
	 */
	private void handOverFunctionStatus(long objectId) {
		Log.v(TAG, String.format("handOverFunctionStatus(%d)", mActiveExclusiveFunction));

		// The accept-permanently value is refreshed only when remote control was the active
		// function, so other functions keep the value given at start.
		if (mActiveExclusiveFunction == FunctionStatus.REMOTE_CONTROL) {
			mShouldAcceptPermanentlyRemoteControlOnSessionOpend = mRemoteControl.getAcceptsPermanently();
		}
		mPendingExclusiveFunction = mActiveExclusiveFunction;
	}

	/**
	 * 機能の状態を全てクリアします。
	 */
	private void clearFunctionStatus() {
		// Resets function state for the next session. mFunctionStatus is null when no task has
		// started yet.
		if(null != mFunctionStatus) {
			mFunctionStatus.clear();
		} else {
			Log.d(TAG, "mFunctionStatus == null");
		}
		mActiveExclusiveFunction = FunctionStatus.NONE;
		mPendingExclusiveFunction = FunctionStatus.NONE;
		mShouldAcceptPermanentlyRemoteControlOnSessionOpend = false;
	}

	/**
	 * エスカレーション先のTaskでセッションが開いた時に、タスクをスワップします
	 */
	private void onEscalationActivated() {
		// Promotes the escalation task and its peer objects into the main slots and empties the
		// escalation slots. The old accept-permanently setting carries over to the new
		// RemoteControl. The new main task is marked connected and told escalation is available
		// again, then subclasses move RTC over.
		Log.d(TAG, "Escalation is activated. swap escalation to main.");

		boolean shouldAcceptPermanently = mRemoteControl.getAcceptsPermanently();
		// タスクのスワップ
		mRemoteSupportTask = mEscalationRemoteSupportTask;
		mEscalationRemoteSupportTask = null;
		mSessionState = mEscalationSessionState;
		mEscalationSessionState = null;
		mRemoteControl = mEscalationRemoteControl;
		mEscalationRemoteControl = null;
		mReboot = mEscalationReboot;
		mEscalationReboot = null;
		mDesktopSharing = mEscalationDesktopSharing;
		mEscalationDesktopSharing = null;
		// The promoted task had opened its session, so it counts as connected, and stopMainTask
		// can close it gracefully.
		mRemoteSupportTaskConnected = true;
		mEscalationRemoteSupportTaskConnected = false;

		mActiveExclusiveFunction = FunctionStatus.NONE;
		mFunctionStatus.clear();
		mPendingExclusiveFunction = FunctionStatus.NONE;
		mRemoteControl.setAcceptsPermanently(shouldAcceptPermanently);

		NativeRemoteTask.reportEscalationEnabled(mRemoteSupportTask.getObjectId());

		escalateRtc();
	}

	/**
	 * Hook for subclasses to move RTC to the promoted task; the base does nothing.
	 */
	protected void escalateRtc() {
	}

	/**
	 * ステータス更新、ログ出力
	 */
	private void notifyAndLogFinished(int exclusiveFunction, boolean sendVoid) {
		// Logs the end of the exclusive function that was active. With none active, a pending
		// remote-control request is canceled, and sendVoid decides whether the callbacks hear
		// CANCELED_BY_PEER.
		switch (exclusiveFunction) {
			case FunctionStatus.REMOTE_CONTROL:
				onRemoteControlFinished();
				break;
			case FunctionStatus.DESKTOP_PAINT:
				onDesktopPaintStopped();
				break;
			case FunctionStatus.POINT_INDICATOR:
				onPointIndicatorStopped();
				break;
			default:
				if (mHasPendingRemoteControlRequest) onRemoteControlCanceled(sendVoid);
				break;
		}
	}

	/**
	 * オペレーションログを蓄積し、なおかつ通知を表示します。
	 *
	 * @param stringRId メッセージの文字列リソースID
	 */
	private void notifyEvent(int stringRId) {
		// Needs mNotification, which onStarted creates. Calling startForeground again with the
		// same id pushes the updated notification.
		String text = getString(stringRId);
		mNotification.notifyEvent(text);
		Log.d(TAG, "startForeground");
		startForeground(mStringResId.appName(), mNotification.getNotification());
		addOperationLog(text);
	}

	/**
	 * プッシュ項目の完了を記録します。
	 */
	public void onPushItemCompleted() {
		// Set once; later calls only log a warning.
		if (!mIsPushItemCompleted.compareAndSet(false, true))  {
			Log.w(TAG, "mIsPushItemCompleted is failed");
		}
	}

	private void addOperationLog(final String operation) {
		// Caps the log at MAX_OPERATION_LOG_LINES - 1 = 9999 entries. At 9999 entries the oldest
		// is removed before the add, so the size stays at 9999.
		if (mOperationLog.size() >= (MAX_OPERATION_LOG_LINES - 1)) {
			mOperationLog.remove(0);
		}
		mOperationLog.add(operation);
	}

	private void clearOperationLog() {
		mOperationLog.clear();
	}

	private static final int MAX_OPERATION_LOG_LINES = 10000;

	/**
	 * The log is copied into the intent before it is cleared, so the screen receives the full
	 * history.
	 */
	private void startThankyouActivity() {
		Intent intent = createThankyouIntent(mOperationLog.toArray(new String[mOperationLog.size()]));
		startActivity(intent);
		clearOperationLog();
		clearFunctionStatus();
		restoreWallpaper();
	}

	/**
	 * Unlike the thank-you path, the log and function status are kept here.
	 */
	private void startInterruptActivity() {
		Intent intent = createRemoteControlInterruptIntent(false);
		startActivity(intent);
		restoreWallpaper();
	}

	protected abstract Intent createReconnectIntent(SessionState interruptedSessionState, String[] operationLog);
	protected abstract Intent createRemoteControlInterruptIntent(boolean finished);
	protected abstract Intent createThankyouIntent(String[] operationLog);

	/**
	 * Restores only when a screen bitmap was captured, which needs mDesktopSharing. The captured
	 * bitmap and clear flag are reset even if restoring throws.
	 */
	private void restoreWallpaper() {
		try {
			if (null != mBitmap) {
				mDesktopSharing.restoreWallpaper(mBitmap);
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		mBitmap = null;
		mWallpaperClear = false;
	}

	//region 画面イメージ要求関連

	/**
	 * 画面イメージを返します
	 *
	 * @return 画面イメージ
	 */
	public Bitmap getBitmap() {
		return(mBitmap);
	}

	/**
	 * 取得した画面イメージをセットします
	 *
	 * @param bm 画面イメージ
	 */
	public void setBitmap(Bitmap bm) {
		mBitmap = bm;
	}

	/**
	 * 壁紙クリア状態をセットします
	 *
	 * @param clear クリア状態
	 */
	public void setWallpaperClear(boolean clear){
		mWallpaperClear = clear;
	}

	/**
	 * 壁紙クリア状態を取得します
	 *
	 * @return クリア状態
	 */
	public boolean isWallpaperClear(){
		return(mWallpaperClear);
	}
	//endregion

	/**
	 * タスクがリモートサポートタスクであるかを取得します。
	 *
	 * @param object タスク
	 * @return リモートサポートタスクであればtrue
	 */
	public boolean isRemoteSupport(Object object) {
		// Compares references, so after an escalation swap the promoted task counts as the remote
		// support task.
		return (object == mRemoteSupportTask);
	}

	/**
	 * 現在のセッション状態を保存します。
	 * @param acceptPermanently 「永続的に許可」にチェックされている場合はtrue
	 */
	private void putToPreferences(boolean acceptPermanently) {
		// Saves the handover snapshot with the given flag so the next launch can resume the
		// session.
		Preferences.put(this, handoverSessionState(acceptPermanently));
	}

	/**
	 * Linear scan for the localized "connected" text. Its presence is what marks a later connect
	 * as a reconnect.
	 */
	private boolean isConnectedLog() {
		String connected = getString(mStringResId.notifyConnected());
		for (String operation : mOperationLog) {
			if (operation.equals(connected)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Resumes control natively, then restarts the cursor and cursor syncing on the current
	 * RemoteControl.
	 */
	private void resumeRemoteControl(long objectId) {
		NativeRemoteTask.resumeRemoteControl(objectId);
		mRemoteControl.startCursor();
		mRemoteControl.setCursorSyncEnabled(true);
	}

	private void resumeActivity() {
		Intent intent = createResumeIntent();
		// NEW_TASK is required to start an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}

	protected abstract Intent createResumeIntent();

	private void setStatus(int newStatus) {
		Log.d(TAG, String.format("status changed %d -> %d.", mStatus, newStatus));

		mStatus = newStatus;
	}

	/**
	 * Only flips false to true. The flag is consumed by processStopRequest on that task's next
	 * idle.
	 */
	private void setStopRequest(AtomicBoolean stopRequest, String logTarget) {
		if (!stopRequest.compareAndSet(false, true)) {
			Log.w(TAG, String.format("stop request for '%s' is already true.", logTarget));
		} else {
			Log.w(TAG, String.format("stop request for '%s' is set to true.", logTarget));
		}
	}

	/**
	 * A connected main task is closed gracefully at its next idle. One that exists but is not
	 * connected is aborted. With no task at all, the thank-you screen opens at once.
	 */
	private void stopMainTask() {
		if (mRemoteSupportTaskConnected) {
			setStopRequest(mIsStopRequested, "Main");
		} else {
			if (null != mRemoteSupportTask) {
				mRemoteSupportTask.abort();
			} else {
				startThankyouActivity();
			}
		}
	}

	/**
	 *
	 * @return true...エスカレーションタスクは動いていた。<br>
	 *         false...エスカレーションタスクは動いていなかった。
	 */
	private boolean stopEscalationTask() {
		// A connected escalation task is closed gracefully, while an unconnected one is aborted.
		// In both cases the main stop is deferred to onStopped through
		// mRemoteSupportTaskStopHasPending. Returns false when no escalation task exists.
		if (mEscalationRemoteSupportTaskConnected) {
			Log.d(TAG, "first, stop escalation.");
			mRemoteSupportTaskStopHasPending = true; // エスカレーション停止後にメインタスクを停止する
			setStopRequest(mIsEscalationStopRequested, "Escalation");
			return true;
		} else {
			if (mEscalationRemoteSupportTask != null) {
				Log.d(TAG, "first, abort escalation.");
				mRemoteSupportTaskStopHasPending = true; // エスカレーション停止後にメインタスクを停止する
				mEscalationRemoteSupportTask.abort();
				return true;
			}
		}
		return false;
	}

	/**
	 * The escalation task stops first. Only when none exists are the pending reserve and resolve
	 * stages aborted and the main task stopped directly.
	 */
	private void stopTasks() {
		if (!stopEscalationTask()) {
			abortPendingEscalation();
			stopMainTask();
		}
	}

	/**
	 * 許可状態に対応したフラグを返します。
	 *
	 * @return 0 ... 未許可、1 ... 許可、2 ... 許可&常に
	 */
	public static int getRemoteControlPermissionFlag(final boolean accpet, final boolean always) {
		// always matters only when accept is true. For example, (true, true) gives 2, (true,
		// false) gives 1, and (false, true) gives 0.
		if (accpet) {
			if (always) {
				return REMOTE_CONTROL_PERMISSION_ACCEPT_PERMANENTLY;/* 2 */
			} else {
				return REMOTE_CONTROL_PERMISSION_ACCEPT;			/* 1 */
			}
		} else {
			return REMOTE_CONTROL_PERMISSION_DECLINE;				/* 0 */
		}
	}

	/**
	 * 許可状態に対応したフラグを返します。
	 *
	 * @return 0 ... 未許可、1 ... 許可、2 ... 許可&常に
	 */
	public static int getFileListTransferPermissionFlag(final boolean accpet, final boolean always) {
		// Same mapping as getRemoteControlPermissionFlag, for the file-list constants.
		if (accpet) {
			if (always) {
				return FILELIST_TRANSFER_PERMISSION_ACCEPT_PERMANENTLY;	/* 2 */
			} else {
				return FILELIST_TRANSFER_PERMISSION_ACCEPT;				/* 1 */
			}
		} else {
			return FILELIST_TRANSFER_PERMISSION_DECLINE;				/* 0 */
		}
	}

	/**
	 * 国際化文字列リソースを提供します。
	 *
	 */
	public interface IStringResId {
		/**
		 * String resource ids supplied by the subclass. The notifyConnected text also serves as
		 * the marker in isConnectedLog, and appName doubles as the foreground notification id.
		 */
		int notifyConnecting();
		int notifyConnected();
		int notifyDisconnected();
		int notifyReconnecting();
		int notifyReconnected();
		int notifyStateNone();
		int notifyStateRemoteControl();
		int notifyStateDesktopPaint();
		int notifyStatePointIndicator();
		int notifyStateCommand();
		int notifyUrlReceived();
		int notifyRebootRequested();
		int notifyRebootAccepted();
		int notifyRebootDeclined();
		int notifyRemoteControlRequested();
		int notifyInterrupt();
		int notifyRemoteControlCanceled();
		int notifyRemoteControlAccepted();
		int notifyRemoteControlDeclined();
		int notifyRemoteControlFinished();
		int notifyCommandStarted();
		int notifyCommandFinished();
		int notifyShortcutExecuted();
		int notifyPointIndicatorStarted();
		int notifyPointIndicatorStopped();
		int notifyDesktopPaintStarted();
		int notifyDesktopPaintStopped();
		int appName();
		int commandNotPermitted();
		int commandResultTimeout();
	}

	/**
	 * Resource id sets for the system-information items built in createSysInfoProvider.
	 */
	protected abstract Os.IResId createOsResId();
	protected abstract Hardware.IResId createHardwareResId();
	protected abstract Cpu.IResId createCpuResId();
	protected abstract Storage.IResId createStorageResId();
	protected abstract DeviceStatus.IResId createDeviceStatusResId();
	protected abstract NetworkType.IResId createNetworkTypeResId();

	/**
	 * Passed to NativeRemoteTask.setSystemInformationPush together with the provider.
	 */
	protected abstract SysInfo.ICallback createSysInfoCallback();

	/**
	 * Called after a mute request changes the local audio track; the base does nothing.
	 */
	protected void onRtcMute(boolean mute) {
	}

	/**
	 * A true result makes onStart clear the log, restore the wallpaper and stop the service.
	 */
	protected abstract boolean isClearIntent(Intent intent);

	/**
	 * Returning null, as the base does, leaves RTC unregistered for the task.
	 */
	protected Rtc.ICallback createRtcCallback(RemoteSupportTask task) {
		return null;
	}

	/**
	 * Encoding used whenever the peer has not reported the Unicode role.
	 */
	protected abstract String getRemoteControlProtocolEncoding();

	/**
	 * Called in onStarted for the main task; notifyEvent, the timer and function status all write
	 * to the result.
	 */
	protected abstract RemoteSupportNotification createRemoteSupportNotification();

	/**
	 * Each view factory gets the floating view manager and the service's main handler.
	 */
	protected abstract IInputView createInputView(FloatingViewManager fvm, Handler handler);

	protected abstract IPointView createPointView(FloatingViewManager fvm, Handler handler);

	protected abstract IPaintView createPaintView(FloatingViewManager fvm, Handler handler);

	/**
	 * The config factories are called once, in onCreate, and the results are reused for every
	 * task.
	 */
	protected abstract Config createEscalationCancelTaskConfig();

	protected abstract Config createEscalationResolveTaskConfig();

	protected abstract Config createEscalationReserveTaskConfig();

	protected abstract Config createRemoteTaskConfig();

	protected abstract ServerConfig createServerConfig();

	/**
	 * Passed to each DesktopSharing built in onPeerSetup.
	 */
	protected abstract DesktopSharing.DesktopSharingParam createDesktopSharingParam();

	protected abstract IStringResId createStringResId();

	/**
	 * Searched in order by OdaContextWrappter.findFirstAvailable.
	 */
	protected abstract IOdaContext[] createOdaContexts();

	/**
	 * Called once in onCreate, and an IOException there stops the service.
	 */
	protected abstract String getRootPem() throws IOException;

	/**
	 * Called each time a task is created, for the main, escalation, reserve, resolve and cancel
	 * tasks.
	 */
	protected abstract ProxyProperties createProxyProperties();
}
