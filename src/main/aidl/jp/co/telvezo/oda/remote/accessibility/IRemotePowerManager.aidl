package jp.co.telvezo.oda.remote.accessibility;

/** バインダー越しの電源操作。 */
interface IRemotePowerManager {
    boolean canReboot();

    boolean reboot(String reason);

    boolean close();
}
