package jp.co.telvezo.oru.service;

/** 遠隔サポートサービスからのコールバック */
interface IOruServiceCallback {
	void onConnected();

	void onStopRequested();

	void onStopped();

	void onInterruptRequested();

	void onRemoteControlRequested(boolean acceptsPermanently);

	void onRemoteControlPermitted(int permission);

	void onFileListTransferRequested(boolean nextConfirm);

	void onFileListTransferPermitted(int permission);

	void onFileTransferReceiveRequested(in String[] fileNames);

	void onFileTransferSendRequestedWithDest(String destDir, in String[] fileNames);

	void onFileTransferError();

	void onRebootRequested();

	void onRebootPermitted(boolean permitted);

	void onMediaProjectionStopped();
}
