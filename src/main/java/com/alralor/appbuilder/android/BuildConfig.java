package com.alralor.appbuilder.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alralor.appbuilder.android.essence";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "essence2015";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.1.12";
}
