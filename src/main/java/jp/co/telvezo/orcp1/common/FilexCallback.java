/*
 * Implements every Filex.ICallback method with an empty body, so a subclass overrides only the
 * events it needs and every other notification is ignored.
 */
package jp.co.telvezo.orcp1.common;

/**
 * jp.co.telvezo.orcp1.Filexのコールバックインタフェースの実装。
 * 
 * <p>
 * メソッドの部分的な実装のみを提供します。
 * </p>
 */
public class FilexCallback implements Filex.ICallback {
    /**
     * Does nothing with the Filex passed in, so a subclass that needs the handle later must
     * override this and keep it.
     */
    @Override
    public void onCreate(Filex filex) {
    }

    @Override
    public void onDestroy(Filex filex) {
    }

    @Override
    public void onSendStateChanged(Filex filex, int oldState, int newState) {
    }

    @Override
    public void onSendEvent(Filex filex, int detail) {
    }

    @Override
    public void onRecvStateChanged(Filex filex, int oldState, int newState) {
    }

    @Override
    public void onRecvEvent(Filex filex, int detail) {
    }

    @Override
    public void onRecvFileInfos(Filex filex, Filex.Info[] infos) {
    }

    @Override
    public void onReaderOpen(Filex.Reader reader) {
    }

    @Override
    public void onReaderProgress(Filex.Reader reader, long offset, long totalLength, long
        checkpointDelta) {
    }

    @Override
    public void onReaderClose(Filex.Reader reader) {
    }

    /**
     * A reader failure that reaches this base implementation is dropped unless a subclass
     * overrides the method.
     */
    @Override
    public void onReaderFail(Filex.Reader reader, Throwable e) {
    }

    @Override
    public void onWriterOpen(Filex.Writer writer) {
    }

    @Override
    public void onWriterProgress(Filex.Writer writer, long offset, long totalLength, long
        checkpointDelta) {
    }

    @Override
    public void onWriterClose(Filex.Writer writer) {
    }

    /**
     * A writer failure that reaches this base implementation is dropped unless a subclass
     * overrides the method.
     */
    @Override
    public void onWriterFail(Filex.Writer writer, Throwable e) {
    }
}
