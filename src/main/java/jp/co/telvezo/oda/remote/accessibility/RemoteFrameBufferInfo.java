package jp.co.telvezo.oda.remote.accessibility;

import android.os.Parcel;

/**
 * accessibility の IRemoteFrameBuffer が返すフレームバッファの情報: 中身と並びは jp.co.telvezo.oda.remote のものと同じ。
 */
public class RemoteFrameBufferInfo extends jp.co.telvezo.oda.remote.RemoteFrameBufferInfo {
    public static final Creator<RemoteFrameBufferInfo> CREATOR = new Creator<RemoteFrameBufferInfo>() {
        public RemoteFrameBufferInfo createFromParcel(Parcel in) {
            RemoteFrameBufferInfo info = new RemoteFrameBufferInfo();
            info.readFromParcel(in);
            return info;
        }

        public RemoteFrameBufferInfo[] newArray(int size) {
            return new RemoteFrameBufferInfo[size];
        }
    };
}
