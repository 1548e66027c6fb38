package com.syrazo.sea.yslzm.ios;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrazo.sea.yslzm.ios";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 819;
  public static final String VERSION_NAME = "1.2.588";
}
