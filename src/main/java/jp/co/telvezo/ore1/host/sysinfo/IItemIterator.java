package jp.co.telvezo.ore1.host.sysinfo;

import java.util.Iterator;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * アイテムを順に読み取るために使うイテレータ。
 */
public interface IItemIterator extends Iterator<SysInfo.IItem> {

    /**
     * 列挙を最初からやり直せる状態にします。
     * <p>
     * カテゴリが選択されたときに、アイテムを読み取る前に呼ばれます。
     * 
     * @return 動作正常なら true そうでなければ false
     */
    boolean update();

    /**
     * 不要となったイテレータの状態を捨てます。
     *
     * @return 動作正常なら true そうでなければ false
     */
    boolean abort();
}
