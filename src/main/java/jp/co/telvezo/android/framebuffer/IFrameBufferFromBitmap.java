package jp.co.telvezo.android.framebuffer;

import android.graphics.Bitmap;

/**
 * 取り込んだ画面を Bitmap で渡すフレームバッファ。
 */
public interface IFrameBufferFromBitmap extends IFrameBuffer {
    /** 取り込んだ画面。開始前は null。 */
    Bitmap getBitmap();

    /** 前回の update() 以降に新しい画面が取り込まれたか */
    boolean isDirty();
}
