package jp.co.telvezo.android.framebuffer;

/**
 * フレームバッファの情報。
 */
public class FrameBufferInfo {
    public int width;
    public int height;
    public int bpp;
    public int pixelFormat;
    public int orientation;
    public int stride;
    public int size;
    public Object fd;
    public boolean bufferIsScaled;
    public boolean bufferIsRotated;

    public void copy(FrameBufferInfo from) {
        width = from.width;
        height = from.height;
        bpp = from.bpp;
        pixelFormat = from.pixelFormat;
        orientation = from.orientation;
        stride = from.stride;
        size = from.size;
        fd = from.fd;
        bufferIsScaled = from.bufferIsScaled;
        bufferIsRotated = from.bufferIsRotated;
    }
}
