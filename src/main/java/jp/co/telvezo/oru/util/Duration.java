/*
 * Holds an elapsed time as a millisecond count. From that count it derives running totals in whole
 * seconds, minutes and hours, and clock-style parts that wrap at 60 seconds, 60 minutes and 24
 * hours. Each total divides the count by a fixed tick constant and truncates. Each part takes the
 * remainder of the matching total, so all values come from the one mutable field that update()
 * replaces.
 */
package jp.co.telvezo.oru.util;

/**
 * 経過時間のクラス。
 *
 */
public class Duration {
    private static final long TICKS_PER_SECOND = 1000;
    private static final long SECONDS_PER_MINUTE = 60;
    private static final long MINUTES_PER_HOUR = 60;
    /**
     * 60 * 1000 = 60000 ticks per minute; TICKS_PER_HOUR then follows as 60 * 60000 = 3600000.
     */
    private static final long TICKS_PER_MINUTE = SECONDS_PER_MINUTE * TICKS_PER_SECOND;
    private static final long TICKS_PER_HOUR = MINUTES_PER_HOUR * TICKS_PER_MINUTE;
    private static final long HOURS_PER_DAY = 24;
    private long mTick;

    /**
     * 0時間でインスタンスを生成する。
     */
    public Duration()
    {
        update(0);
    }

    /**
     * 指定された時間でインスタンスを生成する。
     * @param duration ミリ秒で表された時間
     */
    public Duration(long duration)
    {
        update(duration);
    }

    /**
     * 間隔を更新する。
     * @param tick ミリ秒で表された時間
     */
    public void update(long tick)
    {
        mTick = tick;
    }

    /**
     * 秒単位（60秒を周期とする秒）の値を取得する。
     * @return 秒単位の値 [0, 60)、切り捨て。
     */
    public int getSeconds()
    {
        // Example: 3725500 ms gives 3725 total seconds, and 3725 % 60 = 5; getMinutes() gives 62 %
        // 60 = 2 from the same count.
        return (int)(getTotalSeconds() % SECONDS_PER_MINUTE);
    }

    /**
     * 分単位（60分を周期とする分）の値を取得する。
     * @return 分単位の値 [0, 60)、切り捨て。
     */
    public int getMinutes()
    {
        return (int)(getTotalMinutes() % MINUTES_PER_HOUR);
    }

    /**
     * 時間単位（24時間を周期とする時間）の値を取得する。
     * @return 時間単位の値 [0, 24)、切り捨て。
     */
    public int getHours()
    {
        return (int)(getTotalHours() % HOURS_PER_DAY);
    }

    /**
     * 秒単位の上限をなくした秒の値を取得する。
     * @return 秒単位の値 [0, 2147483647]、切り捨て。
     */
    public int getTotalSeconds()
    {
        return (int)(mTick / TICKS_PER_SECOND);
    }

    /**
     * 分単位の上限をなくした分の値を取得する。
     * @return 分単位の値 [0, 2147483647]、切り捨て。
     */
    public int getTotalMinutes()
    {
        return (int)(mTick / TICKS_PER_MINUTE);
    }

    /**
     * 時間単位の上限をなくした時間の値を取得する。
     * @return 時間単位の値 [0, 2147483647]、切り捨て。
     */
    public int getTotalHours()
    {
        return (int)(mTick / TICKS_PER_HOUR);
    }
}
