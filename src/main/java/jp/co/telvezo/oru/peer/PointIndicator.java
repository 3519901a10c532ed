package jp.co.telvezo.oru.peer;

import android.util.Log;

import jp.co.telvezo.ore1.host.widget.IPointView;

public class PointIndicator {

    public interface ICallback {

        void onPointIndicatorStarted();

        void onPointIndicatorStopped();

    }

    @SuppressWarnings("unused")
    private final String TAG = PointIndicator.class.getSimpleName();

    private final ICallback mCallback;

    private final IPointView mPointView;

    private int mForm = 0;

    private int mX = 0;

    private int mY = 0;


    public PointIndicator(ICallback callback, IPointView pointView) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }

        if (pointView == null) {
            throw new NullPointerException("pointView must be not null.");
        }

        mCallback = callback;
        mPointView = pointView;
    }

    void onInitialized() {
        Log.v(TAG, "onInitialized");

        mPointView.stop();
    }

    void onStarted() {
        Log.v(TAG, "onStarted");

        mPointView.start();

        mCallback.onPointIndicatorStarted();

        mForm = 0;
        mX = 0;
        mY = 0;
    }

    void onShow() {
        Log.v(TAG, "onShow");

        update();
    }

    void onHide() {
        Log.v(TAG, "onHide");

        mPointView.hide();
    }

    void onIndicate(int x, int y) {
        Log.v(TAG, String.format("onIndicate(%d, %d)", x, y));

        mX = x;
        mY = y;
        update();
    }

    void onChangeToNormal() {
        Log.v(TAG, "onChangeToNormal");

        mForm = 0;
        update();
    }

    void onChangeToGood() {
        Log.v(TAG, "onChangeToGood");

        mForm = 1;
        update();
    }

    void onStopped() {
        Log.v(TAG, "onStopped");

        mPointView.stop();

        mCallback.onPointIndicatorStopped();
    }

    void onClosed() {
        Log.v(TAG, "onClosed");

        mPointView.stop();
    }

    private void update() {
        mPointView.show(mForm, mX, mY);
    }

}
