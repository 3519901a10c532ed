package jp.co.telvezo.oda.remote;

/** バインダー越しの電源操作。 */
interface IRemotePowerManager {
    boolean canReboot();

    boolean reboot(String reason);

    boolean close();
}
