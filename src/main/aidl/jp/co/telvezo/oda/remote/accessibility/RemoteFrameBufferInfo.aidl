package jp.co.telvezo.oda.remote.accessibility;

parcelable RemoteFrameBufferInfo;
