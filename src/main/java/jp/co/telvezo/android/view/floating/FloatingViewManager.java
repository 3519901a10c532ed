package jp.co.telvezo.android.view.floating;

import android.view.View;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 浮動ウィンドウ（オーバーレイ）を WindowManager で表示します。
 * 追加したビューを覚えていて、追加済みのビューの追加、未追加のビューの更新は何もしません。
 */
public class FloatingViewManager {
    private final WindowManager mWindowManager;
    private final Set<View> mAddedViews = new HashSet<View>();

    public FloatingViewManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public void addView(View view, FloatingViewParams params) {
        if (viewIsAdded(view)) {
            return;
        }
        mWindowManager.addView(view, params.toLayoutParams());
        mAddedViews.add(view);
    }

    public void updateView(View view, FloatingViewParams params) {
        if (viewIsAdded(view)) {
            mWindowManager.updateViewLayout(view, params.toLayoutParams());
        }
    }

    /** @return 追加済みのビューを取り除いたとき true */
    public boolean removeView(View view) {
        if (!mAddedViews.remove(view)) {
            return false;
        }
        mWindowManager.removeView(view);
        return true;
    }

    public boolean viewIsAdded(View view) {
        return mAddedViews.contains(view);
    }
}
