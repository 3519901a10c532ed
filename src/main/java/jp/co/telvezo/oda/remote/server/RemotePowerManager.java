/*
 * Binder-side power manager that passes reboot queries and requests to a PowerManagerSystem built
 * from the given context. close does nothing and always reports true, and canReboot and reboot
 * keep working after it.
 */
package jp.co.telvezo.oda.remote.server;

import android.content.Context;
import android.os.RemoteException;

import jp.co.telvezo.oda.IPowerManager;
import jp.co.telvezo.oda.remote.IRemotePowerManager;
import jp.co.telvezo.oda.system.PowerManagerSystem;

public class RemotePowerManager extends IRemotePowerManager.Stub {

    private final IPowerManager mPowerManager;

    /**
     * constructor.
     * 
     * @param context
     */
    public RemotePowerManager(final Context context) {
        mPowerManager = new PowerManagerSystem(context, false);
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemotePowerManager#canReboot()
     */
    @Override
    public boolean canReboot() throws RemoteException {
        return mPowerManager.canReboot();
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemotePowerManager#reboot(java.lang.String)
     */
    @Override
    public boolean reboot(final String reason) throws RemoteException {
        // Returns whatever the system power manager reports for the request. The reason string is
        // passed through unchanged.
        return mPowerManager.reboot(reason);
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemotePowerManager#close()
     */
    @Override
    public boolean close() throws RemoteException {
        return true;
    }

}
