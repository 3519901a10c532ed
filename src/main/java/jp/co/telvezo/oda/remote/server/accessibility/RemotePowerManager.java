/*
 * Power manager endpoint for the accessibility interfaces whose canReboot and reboot answers come
 * from a NullPowerManager instead of the system power manager. close always returns true and
 * leaves the delegate in place.
 */
package jp.co.telvezo.oda.remote.server.accessibility;

import android.content.Context;
import android.os.RemoteException;

import jp.co.telvezo.oda.IPowerManager;
import jp.co.telvezo.oda.NullPowerManager;
import jp.co.telvezo.oda.remote.accessibility.IRemotePowerManager;

public class RemotePowerManager extends IRemotePowerManager.Stub {
    private final IPowerManager mPowerManager;

    public RemotePowerManager(Context context) {
        this.mPowerManager = new NullPowerManager();
    }

    public boolean canReboot() throws RemoteException {
        return this.mPowerManager.canReboot();
    }

    public boolean reboot(String reason) throws RemoteException {
        return this.mPowerManager.reboot(reason);
    }

    public boolean close() throws RemoteException {
        return true;
    }
}
