/*
 * Mirrors the device's default display into a Bitmap through a MediaProjection, a VirtualDisplay
 * and an ImageReader. start() sizes the Bitmap from the display's real size times the scale and
 * calls setupFrameBuffer(), which reuses one process-wide MediaProjection while the same Intent
 * object is given and replaces it when a different one arrives. Frames reach onImageAvailable() on
 * the given Handler, are copied into the Bitmap, and advance a small state machine that update()
 * polls. isDirty() and getBitmap() read the result under mLock. stop() releases the display,
 * reader and Bitmap but leaves the shared projection for terminate().
 */
package jp.co.telvezo.oda.lollipop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.nio.ByteBuffer;

import jp.co.telvezo.android.framebuffer.DisplayUtility;
import jp.co.telvezo.android.framebuffer.FrameBufferInfo;
import jp.co.telvezo.android.framebuffer.IFrameBufferFromBitmap;
import jp.co.telvezo.graphics.BitmapUtils;

public class MediaProjectionFrameBuffer implements IFrameBufferFromBitmap, ImageReader.OnImageAvailableListener
{
	private static final String TAG = "MediaProjectionFrameBuffer";
	/**
	 * update() moves IDLE to CAPTURING, a copied frame sets CAPTURED, and the next update()
	 * reports the frame and moves back to IDLE.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_CAPTURING = 1;
	private static final int STATE_CAPTURED = 2;

	/**
	 * Guards mState, mBitmap, mImageReader, mVirtualDisplay and mMediaProjection, which the image
	 * callback and the public methods both touch.
	 */
	private final Object mLock = new Object();
	private final Handler mHandler;
	private final MediaProjectionManager mMediaProjectionManager;
	private Intent mMediaProjectionIntent;
	private boolean mMediaProjectionStopped = false;
	private final WindowManager mWindowManager;
	private final DisplayUtility mDisplayUtility;
	/**
	 * Display size recorded by start(); update() and updateMediaProjectionIntent() compare the
	 * current size against it to detect a change in display size.
	 */
	private final FrameBufferInfo mInfoOnStart = new FrameBufferInfo();
	/**
	 * Scratch object refilled on each size check, so polling allocates nothing.
	 */
	private final FrameBufferInfo mInfoTmp = new FrameBufferInfo();
	private double mScale = 1.0;
	private Bitmap mBitmap = null;
	private MediaProjection mMediaProjection = null;
	private MediaProjection.Callback mMediaProjectionCallback = null;
	private ImageReader mImageReader = null;
	private VirtualDisplay mVirtualDisplay = null;
	private int mState = STATE_IDLE;

	//   * For create MediaProjection
	private static final Object sMediaProjectionLock = new Object();
	/**
	 * Projection shared by every instance; it outlives stop() and is stopped only by terminate(),
	 * by a different Intent in setupFrameBuffer(), or on a setup failure.
	 */
	private static MediaProjection sMediaProjection;
	/**
	 * The Intent that produced sMediaProjection, compared by reference, not with equals().
	 */
	private static Intent sMediaProjectionIntentPrev;

	public MediaProjectionFrameBuffer( Context context, Handler handler, Intent mediaProjectionIntent, MediaProjection.Callback mediaProjectionCallback )
	{
		mHandler = handler;
		mMediaProjectionIntent = mediaProjectionIntent;
		mMediaProjectionManager = (MediaProjectionManager)context.getSystemService( Context.MEDIA_PROJECTION_SERVICE );
		mMediaProjectionCallback = mediaProjectionCallback;
		mWindowManager = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
		mDisplayUtility = new DisplayUtility();
	}

	/**
	 * Clears the shared references without calling stop() on the projection.
	 */
	public static void init()
	{
		synchronized (sMediaProjectionLock) {
			sMediaProjection = null;
			sMediaProjectionIntentPrev = null;
		}
	}

	public static void terminate()
	{
		synchronized (sMediaProjectionLock) {
			if( sMediaProjection != null )
			{
				sMediaProjection.stop();
				sMediaProjection = null;
			}
			sMediaProjectionIntentPrev = null;
		}
	}

	@Override
	public int connect()
	{
		return 0;
	}

	@Override
	public int setScale( double scale )
	{
		mScale = scale;
		return 0;
	}

	/**
	 * monitorIndex is ignored, so every index describes the default display.
	 */
	@Override
	public int getMonitorInfo( int monitorIndex, FrameBufferInfo info )
	{
		getMonitorInfo( info );
		return 0;
	}

	@Override
	public int start( int monitorIndex, FrameBufferInfo info )
	{
		getMonitorInfo( info );
		// Example: a 1080x1920 display with scale 0.5 gives a 540x960 Bitmap, and the ImageReader
		// and VirtualDisplay are created at that same size.
		final int width = (int)( mScale * info.width );
		final int height = (int)( mScale * info.height );
		Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );

		int res = setupFrameBuffer( width, height );
		// The Bitmap is published only after setup succeeds; on failure it is recycled and the
		// previous mBitmap is left as it was.
		if( res == 0 )
		{
			synchronized( mLock )
			{
				mInfoOnStart.copy( info );
				mBitmap = bitmap;
				mState = STATE_IDLE;
			}
		}
		else if( res == -1 && bitmap != null )
			bitmap.recycle();

		return res;
	}

	@Override
	public int stop()
	{
		synchronized( mLock )
		{
			if( mVirtualDisplay != null )
			{
				mVirtualDisplay.release();
				mVirtualDisplay = null;
			}
			if( mImageReader != null )
			{
				mImageReader.close();
				mImageReader = null;
			}
			// The callback is unregistered but the shared projection is not stopped, so a later
			// start() with the same Intent can reuse it.
			if( mMediaProjection != null )
			{
				if ( mMediaProjectionCallback != null )
				{
					mMediaProjection.unregisterCallback( mMediaProjectionCallback );
				}
			}
			if( mBitmap != null )
			{
				mBitmap.recycle();
				mBitmap = null;
			}
		}

		return 0;
	}

	@Override
	public int update()
	{
		// A display size different from the one at start() makes the Bitmap's size wrong; 3 is
		// returned once stopMediaProjection() has been called, otherwise 7.
		getMonitorInfo( mInfoTmp );
		if( mInfoTmp.width != mInfoOnStart.width || mInfoTmp.height != mInfoOnStart.height )
		{
			return ( mMediaProjectionStopped ) ? 3 : 7;
		}

		synchronized( mLock )
		{
			// From IDLE the call starts a capture and, after the break, still returns 6. Example:
			// update() returns 6, a frame is copied, update() returns 0 and resets to IDLE, and
			// the next update() returns 6 again.
			switch( mState )
			{
				case STATE_IDLE:
				{
					mState = STATE_CAPTURING;
					break;
				}
				case STATE_CAPTURING:
				{
					return 6;
				}
				case STATE_CAPTURED:
				{
					mState = STATE_IDLE;
					return 0;
				}
				default:
				{
					return 6;
				}
			}
		}

		return 6;
	}

	@Override
	public Bitmap getBitmap()
	{
		synchronized( mLock )
		{
			return mBitmap;
		}
	}

	@Override
	public boolean isDirty()
	{
		synchronized( mLock )
		{
			return mState == STATE_CAPTURED;
		}
	}

	@Override
	public void onImageAvailable( ImageReader imageReader )
	{
		synchronized( mLock )
		{
			onImageAvailableLocked( imageReader );
		}
	}

	private void getMonitorInfo( FrameBufferInfo info )
	{
		final Point point = mDisplayUtility.getRealSize( mWindowManager.getDefaultDisplay() );
		info.width = point.x;
		info.height = point.y;
		info.bpp = 8 * 4;						// ARGB8888
		info.pixelFormat = 14;					// Bitmap.Config.ARGB_8888.getNativeInt()
		info.orientation = 0;
		info.stride = 0;
		info.size = -1;
		info.fd = null;
		info.bufferIsScaled = false;
		info.bufferIsRotated = false;
	}

	/**
	 * Only sets a flag that changes update()'s size-change result; updateMediaProjectionIntent()
	 * clears it, and nothing is released here.
	 */
	public void stopMediaProjection()
	{
		synchronized( mLock )
		{
			mMediaProjectionStopped = true;
		}
	}

	public int updateMediaProjectionIntent( Intent mediaProjectionIntent )
	{
		getMonitorInfo( mInfoTmp );
		boolean isChanged = ( mInfoTmp.width != mInfoOnStart.width || mInfoTmp.height != mInfoOnStart.height );

		// Same size and a live Bitmap: the display and reader are torn down and rebuilt at the
		// Bitmap's size with the new Intent, whose different reference makes setupFrameBuffer()
		// stop the old shared projection.
		if( !isChanged && mBitmap != null )
		{
			synchronized( mLock )
			{
				if( mVirtualDisplay != null )
				{
					mVirtualDisplay.release();
					mVirtualDisplay = null;
				}
				if( mImageReader != null )
				{
					mImageReader.close();
					mImageReader = null;
				}
				if( mMediaProjection != null )
				{
					if ( mMediaProjectionCallback != null )
					{
						mMediaProjection.unregisterCallback( mMediaProjectionCallback );
					}
				}
				mMediaProjectionIntent = mediaProjectionIntent;
			}

			int res = setupFrameBuffer( mBitmap.getWidth(), mBitmap.getHeight() );
			if( res == 0 )
			{
				synchronized( mLock )
				{
					mState = STATE_IDLE;
					mMediaProjectionStopped = false;
				}
			}
			return res;
		}
		else
		{
			// Size changed or not started: only the Intent is stored and 7 is returned, and the
			// next start() builds with it.
			synchronized( mLock )
			{
				mMediaProjectionIntent = mediaProjectionIntent;
				mMediaProjectionStopped = false;
			}
			return 7;
		}
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private int setupFrameBuffer( int width, int height )
	{
		ImageReader imageReader = null;
		VirtualDisplay virtualDisplay = null;
		MediaProjection mediaProjection;
		synchronized (sMediaProjectionLock) {
			mediaProjection = sMediaProjection;
		}
		try
		{
			synchronized (sMediaProjectionLock) {
				// A new projection is needed when no Intent has been recorded or the Intent is a
				// different object; the old one is stopped first.
				if( sMediaProjectionIntentPrev == null || mMediaProjectionIntent != sMediaProjectionIntentPrev )
				{
					if( mediaProjection != null )
					{
						mediaProjection.stop();
						mediaProjection = null;
					}
					sMediaProjectionIntentPrev = mMediaProjectionIntent; // must be saved even if getMediaProjection() throws RuntimeException.
				}
				// With the same Intent object the shared projection is reused instead of
				// requesting another one.
				if( mediaProjection == null )
				{
					mediaProjection = getMediaProjection();
					if( mediaProjection == null )
						throw new RuntimeException( "getMediaProjection() failed." );

					sMediaProjection = mediaProjection;
				}
				mediaProjection.registerCallback( mMediaProjectionCallback, mHandler );
			}

			// Two buffers let the display render into one while the callback still holds the
			// other.
			imageReader = createImageReader( width, height, 2 );
			imageReader.setOnImageAvailableListener( this, mHandler );
			virtualDisplay = createVirtualDisplay( mediaProjection, imageReader );
			// Members are published together only after every step succeeded, so the callback
			// never sees a reader without its display.
			synchronized( mLock )
			{
				mMediaProjection = mediaProjection;
				mImageReader = imageReader;
				mVirtualDisplay = virtualDisplay;
			}

			return 0;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		// Failure cleanup releases what this call created plus the projection, which is also
		// dropped from the static so the next setup requests a fresh one.
		if( virtualDisplay != null )
			virtualDisplay.release();
		if( imageReader != null )
			imageReader.close();
		if( mediaProjection != null )
		{
			mediaProjection.stop();
			synchronized (sMediaProjectionLock) {
				sMediaProjection = null;
			}
		}
		return -1;
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private MediaProjection getMediaProjection()
	{
		return mMediaProjectionManager.getMediaProjection( Activity.RESULT_OK, mMediaProjectionIntent );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private ImageReader createImageReader( int width, int height, int maxImages )
	{
		return ImageReader.newInstance( width, height, PixelFormat.RGBA_8888, maxImages );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private VirtualDisplay createVirtualDisplay( MediaProjection mediaProjection, ImageReader imageReader )
	{
		// Auto-mirror makes the virtual display show the default display's content on the reader's
		// surface, at the reader's size.
		return mediaProjection.createVirtualDisplay( OdaContextMediaProjection.class.getSimpleName(), imageReader.getWidth(), imageReader.getHeight(), DisplayMetrics.DENSITY_MEDIUM, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	private void onImageAvailableLocked( ImageReader imageReader )
	{
		if( imageReader == null )
		{
			Log.e( TAG, "imageReader is null." );
			return;
		}

		if( mImageReader == null )
		{
			Log.w( TAG, "mImageReader is null." );
			return;
		}

		// A reader closed by stop() or replaced by updateMediaProjectionIntent() may still deliver
		// a queued callback; its frames are ignored.
		if( imageReader != mImageReader )
		{
			Log.w( TAG, "imageReader is not expected one. skip this image." );
			return;
		}

		// acquireLatestImage() drops older queued frames, so a slow copy skips ahead instead of
		// lagging; the finally block closes the Image, including on the early return, to free its
		// buffer slot.
		Image image = imageReader.acquireLatestImage();
		if( image == null )
			return;

		try
		{
			if( mBitmap == null )
			{
				Log.d( TAG, "mBitmap is null..." );
				return;
			}

			Image.Plane[] planes = image.getPlanes();
			final Image.Plane targetPlane = planes[ 0 ]; // RGBA
			ByteBuffer buffer = targetPlane.getBuffer();
			buffer.rewind();
			// Rows may be padded, so the row stride is passed along rather than assumed to be
			// width times 4 bytes.
			final int rowStride = targetPlane.getRowStride();
			BitmapUtils.copyPixelsToBitmap( mBitmap, buffer, rowStride );

			// Set whatever the current state is, so a frame arriving while IDLE is also reported
			// by the next update().
			mState = STATE_CAPTURED;
		}
		finally
		{
			image.close();
		}
	}

	@Override
	public int shutdown()
	{
		return 0;
	}
}
