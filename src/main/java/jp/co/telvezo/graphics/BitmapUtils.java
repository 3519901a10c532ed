package jp.co.telvezo.graphics;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Bitmap のユーティリティ。
 */
public class BitmapUtils {
    /**
     * RGBA の画素（1 行 rowStride バイト、rowStride &gt;= 幅 * 4）を行ごとに ARGB_8888 の Bitmap へ写します。
     * @param bitmap 写し先
     * @param rgba 写し元（現在位置が先頭行）
     * @param rowStride 1 行のバイト数
     */
    public static void copyPixelsToBitmap(Bitmap bitmap, ByteBuffer rgba, int rowStride) {
        final int rowBytes = bitmap.getWidth() * 4;
        final int height = bitmap.getHeight();
        final int base = rgba.position();
        final ByteBuffer packed = ByteBuffer.allocate(rowBytes * height);
        final byte[] row = new byte[rowBytes];
        for (int y = 0; y < height; y++) {
            rgba.position(base + y * rowStride);
            rgba.get(row);
            packed.put(row);
        }
        packed.rewind();
        bitmap.copyPixelsFromBuffer(packed);
    }
}
