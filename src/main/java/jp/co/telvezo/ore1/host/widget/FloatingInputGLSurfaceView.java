/*
 * Draws a bitmap in a floating GL overlay at each reported input point, with each drawn copy
 * fading out over time. show() and touchProgress() append timestamped points to a shared list. On
 * every frame the renderer computes each point's alpha from the time elapsed since it was added,
 * draws the points that are still visible and drops those that have fully faded. touchStart() and
 * touchFinish() report success without recording a point. Starting and stopping are passed to the
 * superclass, and close() first recycles the bitmap.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Gravity;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.telvezo.android.opengl.Simple2DRenderer;
import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;
import jp.co.telvezo.android.view.floating.opengl.FloatingGLSurfaceView;

public class FloatingInputGLSurfaceView extends FloatingGLSurfaceView implements IInputView {
	private final Object mInputPointLock = new Object();
	/**
	 * Written by the input callbacks and read and pruned by the GL render thread, so every access
	 * holds mInputPointLock.
	 */
	private final LinkedList<InputPoint> mInputPoint = new LinkedList<InputPoint>();
	private final long mFadeOutOffsetMillis;
	private final long mFadeOutDurationMillis;
	private final Bitmap mBitmap;
	private final int mBitmapWidth;
	private final float mPointSize;
	
	
	public FloatingInputGLSurfaceView(Context context, FloatingViewManager manager, Handler handler, Bitmap bitmap, long fadeOutOffsetMillis, long fadeOutDurationMillis) {
		super(context, manager, handler, false);
		
		mFadeOutOffsetMillis = fadeOutOffsetMillis;
		mFadeOutDurationMillis = fadeOutDurationMillis;
		mBitmap = bitmap;
		mBitmapWidth = bitmap.getWidth();
		final float density = context.getResources().getDisplayMetrics().density;
		// Drawn size is the bitmap width scaled by display density; for example, a 32-pixel bitmap
		// at density 2.0 is drawn 64 units wide.
		mPointSize = mBitmapWidth * density;
		
		setup();
	}

	@Override
	public boolean close() {
		// Releases the bitmap's pixels before closing the surface view, so the instance cannot be
		// started again afterwards.
		mBitmap.recycle();
		
		return super.close();
	}

	@Override
	public boolean start() {
		return super.start();
	}

	@Override
	public boolean stop() {
		return super.stop();
	}

	@Override
	public boolean show(int id, int x, int y) {
		synchronized (mInputPointLock) {
			mInputPoint.add(new InputPoint(x, y));
			return true;
		}
	}
	
	@Override
	public boolean touchProgress(int id, int x, int y) {
		synchronized (mInputPointLock) {
			mInputPoint.add(new InputPoint(x, y));
			return true;
		}
	}
	
	@Override
	public boolean touchFinish() {
		return true;
	}

	@Override
	public boolean touchStart(int id, int x, int y) {
		return true;
	}
	
	@Override
	protected FloatingViewParams createViewParams() {
		FloatingViewParams result = new FloatingViewParams();
		result.setGravity(Gravity.LEFT | Gravity.TOP);
		result.setTouchable(false);
		result.setNoLimitAllowed(true);
		return result;
	}
	
	@Override
	protected GLSurfaceView.Renderer createRenderer() {
		return new Renderer(mBitmap);
	}

	private class Renderer extends Simple2DRenderer {
		private final Bitmap mBitmap;
		private int mTextureId;
		
		public Renderer(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			super.onSurfaceCreated(gl, config);
			
			// The texture id is rebuilt each time the surface is created, from the same bitmap.
			mTextureId = makeTexture(gl, mBitmap);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			super.onDrawFrame(gl);
			
			// A single timestamp per frame means every point in the frame fades against the same
			// clock.
			final long curr = System.currentTimeMillis();
			
			synchronized (mInputPointLock) {
				for (int i = 0; i < mInputPoint.size();) {
					InputPoint current = mInputPoint.get(i);
					
					int x = current.mX;
					int y = current.mY;
					float alpha = current.getAlpha(curr);
					
					// Fully faded points are dropped; the index only advances for drawn points.
					if (alpha <= 0) {
						mInputPoint.remove(i);
						continue;
					}
					
					// The bitmap width is used for both texture dimensions.
					drawTexture(gl, mTextureId, mBitmapWidth, mBitmapWidth, x, y, mPointSize, alpha);
					i += 1;
				}
			}
		}
	}
	
	private class InputPoint {
		private final long mTick;
		private final int mX;
		private final int mY;
		
		public InputPoint(int x, int y) {
			// The timestamp is taken when the point is reported, and the fade is measured from it.
			mTick = System.currentTimeMillis();
			mX = x;
			mY = y;
		}
		
		/**
		 * Stays at 1 until the offset has passed, then falls linearly to 0. With an offset of 500
		 * and a duration of 1000, the alpha is 1 at 500 ms (the test is strict), 0.6 at 900 ms,
		 * and 0 from 1500 ms on, at which point the renderer drops the point.
		 */
		public float getAlpha(long curr) {
			final long progress = curr - mTick;
			float alpha = 1f;
			if (progress > mFadeOutOffsetMillis) {
				final long fadeoutProgress = progress - mFadeOutOffsetMillis;
				if (fadeoutProgress < mFadeOutDurationMillis) {
					alpha = 1f - ((float)fadeoutProgress / (float)mFadeOutDurationMillis);
				} else {
					alpha = 0f;
				}
			}
			return alpha;
		}
	}
}
