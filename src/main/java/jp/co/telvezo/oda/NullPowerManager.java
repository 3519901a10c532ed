package jp.co.telvezo.oda;

/**
 * 電源操作ができない場合の IPowerManager。
 */
public class NullPowerManager implements IPowerManager {
    @Override
    public boolean canReboot() {
        return false;
    }

    @Override
    public boolean reboot(String reason) {
        return false;
    }
}
