package com.amazon.buyvip;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.amazon.buyvip";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "goog";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "3.39.0";
}
