package com.fenvero.dingdudu;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenvero.dingdudu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.8";
  // Fields from build type: release
  public static final String BUILD_DATE = "2019-5-14 18:46:22";
  public static final String GIT_REVISION = "";
}
