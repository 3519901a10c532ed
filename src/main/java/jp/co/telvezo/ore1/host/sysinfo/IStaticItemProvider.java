package jp.co.telvezo.ore1.host.sysinfo;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * IItem の配列を提供するプロバイダです。
 */
public interface IStaticItemProvider {
    /**
     * IItem 配列を返します。
     */
    SysInfo.IItem[] getItems();
}
