package jp.co.telvezo.oda.remote;

parcelable RemoteFrameBufferInfo;
