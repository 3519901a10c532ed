package jp.co.telvezo.ore1.host.sysinfo;

/**
 * システム情報のカテゴリを選択するセレクター。
 */
public class SysInfoCategory {

	/**
	 * 予約
	 */    
	public static final byte RESERVED = (byte)0xff;
	
	/**
	 * すべて
	 */
	public static final byte ALL = 0x00;
	
    /**
	 * 基本情報
	 */    
	public static final byte BASIC = 0x01;
	
    /**
     * 接続状況
     */
	public static final byte MOBILE_CONNECTIVITY = 0x02;
	
    /**
     * インストール済アプリ(携帯)
     */
	public static final byte MOBILE_INSTALLED_APPS = 0x03;
	
	/**
	 * 起動中アプリ(携帯)
	 */    
	public static final byte MOBILE_RUNNING_APPS = 0x04;
	
	/**
	 * 性能情報
	 */    
	public static final byte PERFORMANCES = 0x05;
	
    /**
     * インストール済(パソコン)
     */
	public static final byte PC_INSTALLED_APPS = 0x06;
	
    /**
     * 起動中アプリ(パソコン)
     */
	public static final byte PC_RUNNING_APPS = 0x07;
	
    /**
     * ロール
     */
    public static final byte ROLES = (byte)0x63;  // 'c'
}
