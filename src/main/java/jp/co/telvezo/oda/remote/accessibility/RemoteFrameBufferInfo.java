package jp.co.telvezo.oda.remote.accessibility;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import jp.co.telvezo.android.framebuffer.FrameBufferInfo;

/**
 * IRemoteFrameBuffer が返すフレームバッファの情報 (FrameBufferInfo をバインダー越しに渡す形、fd は画素の共有メモリ)。
 */
public class RemoteFrameBufferInfo extends FrameBufferInfo implements Parcelable {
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

    public void readFromParcel(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        bpp = in.readInt();
        pixelFormat = in.readInt();
        orientation = in.readInt();
        stride = in.readInt();
        size = in.readInt();
        fd = in.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(in) : null;
        bufferIsScaled = in.readInt() != 0;
        bufferIsRotated = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(bpp);
        dest.writeInt(pixelFormat);
        dest.writeInt(orientation);
        dest.writeInt(stride);
        dest.writeInt(size);
        dest.writeInt(fd != null ? 1 : 0);
        if (fd != null) {
            ((ParcelFileDescriptor) fd).writeToParcel(dest, flags);
        }
        dest.writeInt(bufferIsScaled ? 1 : 0);
        dest.writeInt(bufferIsRotated ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return fd != null ? CONTENTS_FILE_DESCRIPTOR : 0;
    }
}
