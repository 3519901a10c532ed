/*
 * Supplies sessions whose frame buffer is a MediaProjectionFrameBuffer, built on the first
 * create() and shared by every later session, with no-op user input and power management. init()
 * and terminate() manage the process-wide projection held by the frame buffer class, and the
 * Intent and callback given here are handed to the frame buffer when it is built.
 */
package jp.co.telvezo.oda.lollipop;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import jp.co.telvezo.android.framebuffer.IFrameBuffer;
import jp.co.telvezo.android.userinput.IUserInput;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.IOdaSession;
import jp.co.telvezo.oda.IPowerManager;
import jp.co.telvezo.oda.NullPowerManager;
import jp.co.telvezo.oda.NullUserInput;

public class OdaContextMediaProjection implements IOdaContext
{
    private static final String TAG = OdaContextMediaProjection.class.getSimpleName();
    private final Context mContext;
    private MediaProjectionFrameBuffer mFrameBuffer;
	private Intent mMediaProjectionIntent;
	private final Handler mHandler;
	private final MediaProjection.Callback mMediaProjectionCallback;

    public OdaContextMediaProjection( Context context, Intent mediaProjectionIntent, Handler handler, MediaProjection.Callback mediaProjectionCallback )
    {
        if( context == null )
            throw new IllegalArgumentException( "context must be not null." );

        mContext = context;
		mMediaProjectionIntent = mediaProjectionIntent;
        mHandler = handler;
        mMediaProjectionCallback = mediaProjectionCallback;
        mFrameBuffer = null;
    }

    @Override
    public IOdaSession create()
    {
        // Later create() calls return new sessions over the same frame buffer; close() on a
        // session releases nothing.
        if( mFrameBuffer == null )
            mFrameBuffer = new MediaProjectionFrameBuffer( mContext, mHandler, mMediaProjectionIntent, mMediaProjectionCallback );

        return new IOdaSession()
        {
            @Override
            public IFrameBuffer getFrameBuffer()
            {
                return mFrameBuffer;
            }

            @Override
            public IUserInput getUserInput()
            {
                // Input and power are not supported; each call returns a fresh null object.
                return new NullUserInput();
            }

            @Override
            public IPowerManager getPowerManager()
            {
                return new NullPowerManager();
            }

            @Override
            public void close()
            {
            }
        };
    }

    @Override
    public boolean isAvailable()
    {
        // MediaProjection needs API level 21 (Lollipop) or later.
        return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP );
    }

    public static void init()
    {
        MediaProjectionFrameBuffer.init();
    }

    public static void terminate()
    {
        MediaProjectionFrameBuffer.terminate();
    }

	public void stopMediaProjection()
	{
		// Must follow create(), since mFrameBuffer is null until then.
		mFrameBuffer.stopMediaProjection();
	}

	/**
	 * MediaProjection の Intent を更新します。
	 *
	 * @param mediaProjectionIntent 新しい Intent を指定します。
	 * @return MediaProjectionFrameBuffer#updateMediaProjectionIntent(android.content.Intent) の結果をそのまま返します。
	 */
	public int updateMediaProjectionIntent( Intent mediaProjectionIntent )
	{
		// A null Intent is rejected before it reaches the frame buffer, returning the same -1 that
		// a failed setup returns.
		if( mediaProjectionIntent == null )
		{
			Log.e( TAG, "MediaProjection intent is null." );
			return -1;
		}

		// Like stopMediaProjection(), this requires a prior create().
		mMediaProjectionIntent = mediaProjectionIntent;
		return mFrameBuffer.updateMediaProjectionIntent( mMediaProjectionIntent );
	}
}
