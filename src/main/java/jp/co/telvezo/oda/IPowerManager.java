package jp.co.telvezo.oda;

/**
 * 端末の電源操作。
 */
public interface IPowerManager {
    boolean canReboot();

    /** 再起動します。できなければ false。 */
    boolean reboot(String reason);
}
