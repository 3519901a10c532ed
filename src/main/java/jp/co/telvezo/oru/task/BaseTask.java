/*
 * Base for Runnable tasks that need thread-safe abort, pause and resume controls plus a retry
 * limit. All three controls change flags under one lock and notify it, and waitForAbort blocks on
 * that same lock, so a task sleeping there wakes as soon as the state changes. Subclasses call
 * waitForAbort for delays and polls, hasAbortRequested between steps, and shouldContinueTask to
 * bound their retry loops. They override abortImpl to cut off work that is already in progress.
 */
package jp.co.telvezo.oru.task;

import android.util.Log;

abstract public class BaseTask implements Runnable {
    private static final String TAG = "BaseTask";

    protected final Config mConfig;

    private final Object mStatusLock = new Object();
    private boolean mAbortRequested = false;
    private boolean mPaused = false;

    public BaseTask(Config config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null.");
        }

        mConfig = config;
    }

    /**
     * Returns true only for the first call. abortImpl runs while mStatusLock is still held, and
     * waiters are woken only after it returns.
     */
    public boolean abort() {
        logv("abort..");

        synchronized (mStatusLock) {
            if (mAbortRequested) {
                logv("abort -> already aborted.");
                return false;
            }

            logv("abort -> ok.");
            mAbortRequested = true;

            abortImpl();

            mStatusLock.notifyAll();

            return true;
        }
    }

    /**
     * Returns false once aborted or when already paused. A caller blocked in waitForAbort wakes,
     * then waits with no timeout until resume or abort.
     */
    public boolean pause() {
        logv("pause..");

        synchronized (mStatusLock) {
            if (mAbortRequested) {
                logv("pause -> aborted.");
                return false;
            } else if (mPaused) {
                logv("pause -> already paused.");
                return false;
            }

            logv("pause -> ok.");
            mPaused = true;
            mStatusLock.notifyAll();

            return true;
        }
    }

    public boolean resume() {
        logv("resume..");

        synchronized (mStatusLock) {
            if (mAbortRequested) {
                logv("resume -> aborted.");
                return false;
            } else if (mPaused) {
                logv("resume -> ok.");
                mPaused = false;
                mStatusLock.notifyAll();

                return true;
            } else {
                logv("resume -> already running.");
                return false;
            }
        }
    }

    protected void abortImpl() {

    }

    /**
     * Returns true as soon as an abort is seen and false when the timed wait runs out. Time spent
     * paused is not charged. Example: with 1000 ms and pause() at 300 ms, 700 ms remain; after
     * resume() it waits those 700 ms. With 0 ms and no pause, it returns the abort flag at once.
     */
    protected boolean waitForAbort(long waitTimeInMilliSeconds) {

        synchronized (mStatusLock) {
            while (mPaused || waitTimeInMilliSeconds > 0) {
                long started = System.currentTimeMillis();
                // timed is fixed from the pause state at the start of each wait, so a wait that
                // began while paused never reduces the remaining time.
                boolean timed = !mPaused;
                try {
                    if (mPaused) {
                        mStatusLock.wait();
                    } else {
                        mStatusLock.wait(waitTimeInMilliSeconds);
                    }

                    if (mAbortRequested) {
                        return true;
                    }

                    if (timed && !mPaused && System.currentTimeMillis() - started >= waitTimeInMilliSeconds) {
                        return false;
                    }
                } catch (InterruptedException e) {
                    Log.w(TAG, e.toString());
                }

                if (timed) {
                    waitTimeInMilliSeconds -= (System.currentTimeMillis() - started);
                    Log.d(TAG, String.format("wait time to left: %d [ms]", waitTimeInMilliSeconds));
                }
            }

            return mAbortRequested;
        }
    }

    protected boolean hasAbortRequested() {
        synchronized (mStatusLock) {
            return mAbortRequested;
        }
    }

    /**
     * A retry count of zero means unlimited tries. Otherwise tries numbered from 1 run up to the
     * count. For example, retryCount 3 lets tries 1 to 3 run and stops at try 4.
     */
    protected boolean shouldContinueTask(int countOfTries) {
        if (mConfig.getRetryCount() == 0) {
            return true;
        } else if (countOfTries > mConfig.getRetryCount()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prefixes each message with the concrete subclass name, because all tasks share one log tag.
     */
    protected void logv(String message) {
        Log.v(TAG, String.format("%s %s", this.getClass().getSimpleName(), message));
    }
}
