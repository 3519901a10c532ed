package jp.co.telvezo.oru.service;

import jp.co.telvezo.oru.service.IOruServiceCallback;

/** 遠隔サポートサービスのインタフェース */
interface IOruService {
	/** @return 0 成功、1 開始済み、2 停止中、-1 エラー */
	int start(String host, int port, boolean usesRelay, String sessionId, int pendingExclusiveFunction, boolean acceptPermanently, in List<String> operationLog, String userId);

	void stop();

	boolean registerCallback(IOruServiceCallback callback);

	boolean unregisterCallback(IOruServiceCallback callback);

	/** @param permission 0 拒否、1 許可、2 常に許可、3 相手がキャンセル */
	boolean permitRemoteControl(int permission);

	boolean permitFileListTransfer(int permission);

	boolean permitFileTransfer(boolean isPermitted);

	boolean permitFileTransferWithDest(boolean isPermitted);

	boolean permitReboot(boolean isPermitted);

	boolean isRemoteControlCanceled();

	/** @param state 0 開始、1 ミュートON、2 ミュートOFF */
	void setVoipStateFromApp(int state);
}
