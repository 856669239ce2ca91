package com.melmenex.metto;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.melmenex.metto";
  public static final String VERSION_NAME = "23.03.1";
  public static final int VERSION_CODE = 19;
}
