package jp.co.telvezo.android.view.floating;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import jp.co.telvezo.android.OsVersion;

/**
 * 浮動ウィンドウの表示パラメータ。
 */
public class FloatingViewParams {
    private int mGravity = Gravity.LEFT | Gravity.TOP;
    private boolean mTouchable = false;
    private boolean mNoLimitAllowed = false;
    private int mX = 0;
    private int mY = 0;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private float mAlpha = 1f;

    public FloatingViewParams() {
    }

    public FloatingViewParams(FloatingViewParams from) {
        mGravity = from.mGravity;
        mTouchable = from.mTouchable;
        mNoLimitAllowed = from.mNoLimitAllowed;
        mX = from.mX;
        mY = from.mY;
        mWidth = from.mWidth;
        mHeight = from.mHeight;
        mAlpha = from.mAlpha;
    }

    /** タッチを受け付けるか（既定は受け付けない） */
    public FloatingViewParams setTouchable(boolean touchable) {
        mTouchable = touchable;
        return this;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /** 画面外への配置を許すか（許すと x, y は画面の座標） */
    public void setNoLimitAllowed(boolean allowed) {
        mNoLimitAllowed = allowed;
    }

    public void setPosition(int x, int y) {
        mX = x;
        mY = y;
    }

    /** 大きさ（既定は WRAP_CONTENT） */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    /** WindowManager に渡すオーバーレイウィンドウのパラメータに変換します。 */
    @SuppressWarnings("deprecation")
    WindowManager.LayoutParams toLayoutParams() {
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (!mTouchable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (mNoLimitAllowed) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        final int type = OsVersion.isOreoOrNewer()
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                mWidth, mHeight, mX, mY, type, flags, PixelFormat.TRANSLUCENT);
        lp.gravity = mGravity;
        lp.alpha = mAlpha;
        return lp;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FloatingViewParams)) {
            return false;
        }
        final FloatingViewParams p = (FloatingViewParams) o;
        return mGravity == p.mGravity && mTouchable == p.mTouchable
                && mNoLimitAllowed == p.mNoLimitAllowed && mX == p.mX && mY == p.mY
                && mWidth == p.mWidth && mHeight == p.mHeight && mAlpha == p.mAlpha;
    }

    @Override
    public int hashCode() {
        return ((mGravity * 31 + mX) * 31 + mY) * 31 + mWidth * 7 + mHeight;
    }
}
