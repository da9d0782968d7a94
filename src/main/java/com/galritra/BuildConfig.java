package com.galritra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galritra.o2o";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "o2o";
  public static final int VERSION_CODE = 2371;
  public static final String VERSION_NAME = "4.0.0.9";
}
