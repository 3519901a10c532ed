package jp.co.telvezo.oda;

/**
 * 端末アクセスの手段。使えるものからセッションを作ります。
 */
public interface IOdaContext {
    IOdaSession create();

    /** この手段がこの端末で使えるか */
    boolean isAvailable();
}
