package com.belvidex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvidex";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.4.2";
  public static final boolean ALLOW_INVALID_CERTIFICATE = false;
  public static final int VERSION_CODE = 14232406;
}
