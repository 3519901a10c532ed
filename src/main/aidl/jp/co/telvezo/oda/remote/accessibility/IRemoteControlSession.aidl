package jp.co.telvezo.oda.remote.accessibility;

import jp.co.telvezo.oda.remote.accessibility.IRemoteFrameBuffer;
import jp.co.telvezo.oda.remote.accessibility.IRemotePowerManager;
import jp.co.telvezo.oda.remote.accessibility.IRemoteUserInput;

/** RemoteControlSession のバインダーインターフェース: セッションの部品を渡します。 */
interface IRemoteControlSession {
    IRemoteFrameBuffer createFrameBuffer();

    IRemoteUserInput createUserInput();

    IRemotePowerManager createPowerManager();
}
