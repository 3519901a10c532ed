package jp.co.telvezo.orcp1.host;

/**
 * システム情報プッシュ機能の Java インタフェース
 */
public class SysInfo {

    /**
     * システム情報の 1 項目 (キーと値)
     */
    public static interface IItem {
        String getKey();
        String getValue();
    }

    /**
     * エンジンに渡す項目
     */
    public static class Item implements IItem {
        private final String mKey;
        private final String mValue;

        public Item(String key, String value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public String getKey() {
            return mKey;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /**
     * ピアとのプロトコルの文字コードを返すハンドラ
     */
    public static interface CallbackProtocolEncoding {
        String getProtocolEncoding();
    }

    /**
     * エンジンからの通知を受け取るコールバック
     */
    public static interface ICallback {
    }

    /**
     * エンジンにシステム情報を提供するプロバイダ
     */
    public static interface IProvider {
        /** 文字列をピアの文字コードのバイト列にします */
        byte[] encodeForPeer(String s);
        /** 自分の caps を返します */
        byte[] getCaps();
        /** ピアの caps を受け取ります */
        void setPeerCaps(byte[] caps);
        /** selectors[0] のカテゴリの項目の列挙を始めます */
        void pushItems(byte[] selectors);
        boolean hasMoreItems();
        Item popItem();
        void abort();
    }

}
