package jp.co.telvezo.orullpp01;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.telvezo.orullpp01";
  public static final String BUILD_TYPE = "armLibsTestsigned";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 166;
  public static final String VERSION_NAME = "1.8.0.166";
}
