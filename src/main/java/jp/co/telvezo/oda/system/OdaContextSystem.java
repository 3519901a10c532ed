package jp.co.telvezo.oda.system;

import android.Manifest;
import android.content.Context;

import jp.co.telvezo.android.permission.PermissionUtil;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.IOdaSession;
import jp.co.telvezo.oda.rcs.OdaContextRcs;
import jp.co.telvezo.oda.remote.server.RemoteFrameBufferServer;
import jp.co.telvezo.oda.remote.server.RemotePowerManager;
import jp.co.telvezo.oda.remote.server.RemoteUserInputServer;

/**
 * このプロセスで端末を扱う手段: RemoteControlSessionService が渡すのと同じ部品
 * (ネイティブのフレームバッファ、UserInput、PowerManagerSystem) をバインダーを介さずに使います。
 * 画面の読み取りと入力の注入にはプラットフォームの特権 (READ_FRAME_BUFFER, INJECT_EVENTS) が要ります。
 */
public class OdaContextSystem implements IOdaContext {
    private final Context mContext;

    public OdaContextSystem(final Context context) {
        mContext = context;
    }

    @Override
    public IOdaSession create() {
        return new OdaContextRcs.Session(new RemoteFrameBufferServer(mContext),
                new RemoteUserInputServer(), new RemotePowerManager(mContext));
    }

    @Override
    public boolean isAvailable() {
        return PermissionUtil.check(mContext, Manifest.permission.READ_FRAME_BUFFER)
                && PermissionUtil.check(mContext, Manifest.permission.INJECT_EVENTS);
    }
}
