/*
 * Supplies a default timer configuration: a callback that ignores every event, and a periodic
 * update span fixed at 1000 milliseconds.
 */
package jp.co.telvezo.orcp1.host;

/**
 * Timer.IBuilder のデフォルト実装を提供します
 */
public class TimerBuilderDefault implements Timer.IBuilder {

    // 1秒ごとに実施
    private static final int UPDATE_SPAN = 1000 ; 
    
    /**
     * 何もしない TimerCallback を返します
     */
    @Override
    public Timer.ICallback getCallback() {
        // Each call creates a new callback instance; none is cached.
        return new TimerCallback();
    }

    /**
     * 定期処理イベントの間隔(ミリ秒)を返します
     */
    @Override
    public int getUpdateSpanMillis() {
        return UPDATE_SPAN;
    }

}
