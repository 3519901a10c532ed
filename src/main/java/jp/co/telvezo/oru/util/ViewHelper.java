/*
 * Wraps View.findViewById() so a missing view fails at once with Resources.NotFoundException
 * instead of returning null.
 */
package jp.co.telvezo.oru.util;

import android.content.res.Resources;
import android.view.View;

public class ViewHelper {
    /**
     * 例外ありのfindViewById()。
     *
     * 引数がidのファイル中のViewを取得する。
     * Viewが見つからない場合は詳細なメッセージを指定した例外を発生させる。
     *
     * @param id 取得するView
     * @param target 引数がidのViewの親となるView
     * @throw NotFoundException 見つからなければViewを表す例外
     */
    public static View findViewByIdWithThrow(View target, int id) {
        View result =  target.findViewById(id);
        if (result == null) {
            // The id appears in both decimal and hex. Example: id 10 gives
            // "findViewById(10(0x0000000a)) not found."
            throw new Resources.NotFoundException(
                    String.format("findViewById(%d(0x%08x)) not found.", id, id)
            );
        }

        return result;
    }
}
