package jp.co.telvezo.oda.remote;

import jp.co.telvezo.oda.remote.RemoteFrameBufferInfo;

/** バインダー越しのフレームバッファ。info は out 引数。 */
interface IRemoteFrameBuffer {
    int close();

    int setScale(double scale);

    int getMonitorInfo(int id, out RemoteFrameBufferInfo info);

    int start(int id, out RemoteFrameBufferInfo info);

    int stop();

    int update();
}
