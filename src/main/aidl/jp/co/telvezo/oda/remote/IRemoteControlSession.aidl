package jp.co.telvezo.oda.remote;

import jp.co.telvezo.oda.remote.IRemoteFrameBuffer;
import jp.co.telvezo.oda.remote.IRemotePowerManager;
import jp.co.telvezo.oda.remote.IRemoteUserInput;

/** RemoteControlSession のバインダーインターフェース: セッションの部品を渡します。 */
interface IRemoteControlSession {
    IRemoteFrameBuffer createFrameBuffer();

    IRemoteUserInput createUserInput();

    IRemotePowerManager createPowerManager();
}
