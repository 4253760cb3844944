package com.fenbevan.android.translator;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenbevan.android.translator.enzh.b";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enzh_b";
  public static final int VERSION_CODE = 1200;
  public static final String VERSION_NAME = "6.4.8";
  public static final boolean debug = false;
}
