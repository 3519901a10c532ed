/*
 * Forwards each Filex.ICallback event to a replaceable delegate, which may be null, while holding
 * the proxy's own monitor. It also records the Filex handle from onCreate until onDestroy.
 * setCallback locks the same monitor, so a delegate swap waits for any forwarding call in progress
 * and never lands partway through one. The delegate's code runs with that lock held, so another
 * thread calling setCallback blocks until the delegate returns.
 */
package jp.co.telvezo.orcp1.common;

/**
 * jp.co.telvezo.orcp1.Filexのコールバックインタフェースのプロクシ実装。
 * 
 * <p>
 * インタフェースのメソッド呼び出しをその内部で保持する別実装に委譲するクラスです。
 * </p>
 * <p>
 * このクラスで実装されたコールバックメソッドはsynchronizedで排他制御されていますが、委譲先のインスタンス
 * は排他制御外であるため、別スレッドからのアクセスの可能性があるときは排他制御下にあるものか
 * どうかを十分に検討して設計すべきです。
 * </p>
 * <p>
 * このクラスはコンストラクタにコールバックを設定しなくても生成できます。また、この状態から別の
 * コールバックを設定しなおすことができます。
 * </p>
 */
public class FilexCallbackProxy implements Filex.ICallback {
    /**
     * Written by onCreate and cleared by onDestroy; it is null before the first onCreate and after
     * a destroy.
     */
    private Filex mHandle;
    /**
     * Receives every forwarded event. When it is null, events are dropped, but onCreate and
     * onDestroy still update mHandle.
     */
    private Filex.ICallback mCallback;

    /**
     * 委譲対象のコールバックを指定せずにFilexCallbackProxyインスタンスを生成します。
     */
    public FilexCallbackProxy() {
        // Chains to the one-argument constructor, so both construction paths set the delegate
        // through setCallback.
        this(null);
    }

    /**
     * コンストラクタ
     * 
     * @param cb 委譲先のコールバックインスタンス
     */
    public FilexCallbackProxy(Filex.ICallback cb) {
        setCallback(cb);
    }

    /**
     * 委譲先インスタンスを設定します。
     * 
     * @param cb 委譲先のコールバックインスタンス
     */
    public void setCallback(Filex.ICallback cb) {
        // Uses the same monitor as every callback method, so events after this call reach the new
        // delegate and none reaches a half-swapped one.
        synchronized (this) {
            mCallback = cb;
        }
    }

    /**
     * Filexインスタンスを取得する
     * 
     * @return Filexインスタンス
     */
    public Filex getHandle() {
        // Returns the Filex last passed to onCreate, or null before onCreate and after onDestroy.
        return mHandle;
    }

    @Override
    public void onCreate(Filex filex) {
        synchronized (this) {
            // The handle is stored before the delegate runs, so a delegate calling getHandle
            // inside onCreate already sees the new Filex.
            mHandle = filex;
            if (mCallback != null) {
                mCallback.onCreate(filex);
            }
        }
    }

    @Override
    public void onDestroy(Filex filex) {
        synchronized (this) {
            // The handle is cleared before the delegate's onDestroy runs, so getHandle returns
            // null from inside that call.
            mHandle = null;
            if (mCallback != null) {
                mCallback.onDestroy(filex);
            }
        }
    }

    @Override
    public void onSendStateChanged(Filex filex, int oldState, int newState) {
        synchronized (this) {
            // Each forwarding method reads mCallback under the lock, so a null delegate turns the
            // event into a no-op.
            if (mCallback != null) {
                mCallback.onSendStateChanged(filex, oldState, newState);
            }
        }
    }

    @Override
    public void onSendEvent(Filex filex, int detail) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onSendEvent(filex, detail);
            }
        }
    }

    @Override
    public void onRecvStateChanged(Filex filex, int oldState, int newState) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onRecvStateChanged(filex, oldState, newState);
            }
        }
    }

    @Override
    public void onRecvFileInfos(Filex filex, Filex.Info[] infos) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onRecvFileInfos(filex, infos);
            }
        }
    }

    @Override
    public void onRecvEvent(Filex filex, int detail) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onRecvEvent(filex, detail);
            }
        }
    }

    @Override
    public void onReaderOpen(Filex.Reader reader) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onReaderOpen(reader);
            }
        }
    }

    @Override
    public void onReaderProgress(Filex.Reader reader, long offset, long totalLength, long
        checkpointDelta) {
        synchronized (this) {
            if (mCallback != null) {
                // The progress values are passed through unchanged; the proxy neither checks nor
                // adjusts offset, totalLength or checkpointDelta.
                mCallback.onReaderProgress(reader, offset, totalLength, checkpointDelta);
            }
        }
    }

    @Override
    public void onReaderClose(Filex.Reader reader) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onReaderClose(reader);
            }
        }
    }

    @Override
    public void onReaderFail(Filex.Reader reader, Throwable e) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onReaderFail(reader, e);
            }
        }
    }

    @Override
    public void onWriterOpen(Filex.Writer writer) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onWriterOpen(writer);
            }
        }
    }

    @Override
    public void onWriterProgress(Filex.Writer writer, long offset, long totalLength, long
        checkpointDelta) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onWriterProgress(writer, offset, totalLength, checkpointDelta);
            }
        }
    }

    @Override
    public void onWriterClose(Filex.Writer writer) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onWriterClose(writer);
            }
        }
    }

    @Override
    public void onWriterFail(Filex.Writer writer, Throwable e) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onWriterFail(writer, e);
            }
        }
    }
}
