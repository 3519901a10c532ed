package jp.co.telvezo.android.view.floating.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.ViewGroup;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

/**
 * 画面全体を覆う透過の OpenGL 浮動ウィンドウ。表示と非表示はハンドラ上でマネージャを通して行い、
 * 表示中は連続して描画します。
 * サブクラスはコンストラクタの最後で setup() を呼ぶこと。
 */
public abstract class FloatingGLSurfaceView {
    private final Context mContext;
    private final FloatingViewManager mManager;
    private final Handler mHandler;
    private final boolean mDebug;
    private GLSurfaceView mView = null;
    private FloatingViewParams mParams = null;
    private boolean mStarted = false;

    /**
     * @param debug true なら GL のエラー確認とログ出力を行う
     */
    public FloatingGLSurfaceView(Context context, FloatingViewManager manager, Handler handler, boolean debug) {
        mContext = context;
        mManager = manager;
        mHandler = handler;
        mDebug = debug;
    }

    /** ビューを作ります。 */
    protected void setup() {
        mParams = createViewParams();
        mParams.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView = new GLSurfaceView(mContext);
        if (mDebug) {
            mView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
        }
        mView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        mView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mView.setZOrderOnTop(true);
        mView.setRenderer(createRenderer());
        mView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public boolean start() {
        if (mStarted || !mHandler.post(mShowTask)) {
            return false;
        }
        mStarted = true;
        return true;
    }

    public boolean stop() {
        if (!mStarted || !mHandler.post(mHideTask)) {
            return false;
        }
        mStarted = false;
        return true;
    }

    public boolean close() {
        return stop();
    }

    protected abstract FloatingViewParams createViewParams();

    protected abstract GLSurfaceView.Renderer createRenderer();

    private final Runnable mShowTask = new Runnable() {
        @Override
        public void run() {
            mManager.addView(mView, mParams);
        }
    };

    private final Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            mManager.removeView(mView);
        }
    };
}
