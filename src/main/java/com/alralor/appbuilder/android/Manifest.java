package com.alralor.appbuilder.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The permission name carries the same prefix as BuildConfig.APPLICATION_ID.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.alralor.appbuilder.android.essence.permission.C2D_MESSAGE";
  }
}
