package jp.co.telvezo.android.framebuffer;

import android.graphics.Point;
import android.view.Display;

/**
 * 画面のユーティリティ。
 */
public class DisplayUtility {
    /**
     * ステータスバー等を含む画面全体の大きさを返します。
     */
    public Point getRealSize(Display display) {
        final Point size = new Point();
        display.getRealSize(size);
        return size;
    }
}
