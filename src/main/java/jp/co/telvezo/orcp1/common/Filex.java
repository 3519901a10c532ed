package jp.co.telvezo.orcp1.common;

/**
 * ファイル転送機能の Java インタフェース
 */
public class Filex {

    /** ファイル情報 */
    public static class Info {
    }

    /** 送信するファイルの読み手 */
    public static class Reader {
    }

    /** 受信したファイルの書き手 */
    public static class Writer {
    }

    public static interface ICallback {
        void onCreate(Filex filex);
        void onDestroy(Filex filex);

        void onSendStateChanged(Filex filex, int oldState, int newState);
        void onSendEvent(Filex filex, int detail);
        void onRecvStateChanged(Filex filex, int oldState, int newState);
        void onRecvEvent(Filex filex, int detail);
        void onRecvFileInfos(Filex filex, Info[] infos);

        void onReaderOpen(Reader reader);
        void onReaderProgress(Reader reader, long offset, long totalLength, long checkpointDelta);
        void onReaderClose(Reader reader);
        void onReaderFail(Reader reader, Throwable e);

        void onWriterOpen(Writer writer);
        void onWriterProgress(Writer writer, long offset, long totalLength, long checkpointDelta);
        void onWriterClose(Writer writer);
        void onWriterFail(Writer writer, Throwable e);
    }

}
