package jp.co.telvezo.oda.remote;

import android.Manifest;
import android.content.Context;

/**
 * RemoteControlSessionServer が返すバインダー。呼び出し元を impl で確かめてから、
 * 部品ごとにその部品が使う権限の名前で、フレームバッファ・入力・電源を渡します。
 */
public class RemoteControlSession extends IRemoteControlSession.Stub {

    private final IRemoteControlSessionImpl mImpl;

    public RemoteControlSession(final Context context, final IRemoteControlSessionImpl impl) {
        mImpl = impl;
    }

    @Override
    public IRemoteFrameBuffer createFrameBuffer() {
        enforceCallingPermission(Manifest.permission.READ_FRAME_BUFFER);
        return mImpl.createFrameBuffer();
    }

    @Override
    public IRemoteUserInput createUserInput() {
        enforceCallingPermission(Manifest.permission.INJECT_EVENTS);
        return mImpl.createUserInput();
    }

    @Override
    public IRemotePowerManager createPowerManager() {
        enforceCallingPermission(Manifest.permission.REBOOT);
        return mImpl.createPowerManager();
    }

    private void enforceCallingPermission(final String permission) {
        mImpl.enforceCallingPermission(permission, getCallingPid(), getCallingUid());
    }
}
