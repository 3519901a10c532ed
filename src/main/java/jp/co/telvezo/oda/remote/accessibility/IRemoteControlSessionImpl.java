package jp.co.telvezo.oda.remote.accessibility;

/**
 * RemoteControlSession の中身: 呼び出し元を確かめ、セッションの部品を作ります。
 */
public interface IRemoteControlSessionImpl {
    IRemoteFrameBuffer createFrameBuffer();

    IRemoteUserInput createUserInput();

    IRemotePowerManager createPowerManager();

    /** 呼び出し元 (pid, uid) が permission の部品を使ってよいか確かめ、だめなら SecurityException を投げます。 */
    void enforceCallingPermission(String permission, int pid, int uid);
}
