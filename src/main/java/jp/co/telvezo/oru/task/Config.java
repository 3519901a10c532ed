/*
 * Immutable retry and timing settings for tasks. The constructor throws IllegalArgumentException
 * for any negative value.
 */
package jp.co.telvezo.oru.task;

public class Config {
    /**
     * 0 means no limit on tries, as read by BaseTask.shouldContinueTask.
     */
    private final int mRetryCount;
    private final long mRetryIntervalMs;
    /**
     * Delay before the first attempt; an abort or pause is honored during it.
     */
    private final long mWaitMsForAbort;

    public Config(int retryCount, long retryIntervalMs, long waitMsForAbort) throws IllegalArgumentException {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount < 0.");
        }

        if (retryIntervalMs < 0) {
            throw new IllegalArgumentException("retryIntervalMs < 0.");
        }

        if (waitMsForAbort < 0) {
            throw new IllegalArgumentException("waitMsForAbort < 0.");
        }

        mRetryCount = retryCount;
        mRetryIntervalMs = retryIntervalMs;
        mWaitMsForAbort = waitMsForAbort;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public long getRetryIntervalMs() {
        return mRetryIntervalMs;
    }

    public long getWaitMsForAbort() {
        return mWaitMsForAbort;
    }
}
