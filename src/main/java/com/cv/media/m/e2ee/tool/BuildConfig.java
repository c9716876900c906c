package com.cv.media.m.e2ee.tool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.cv.media.m.e2ee.tool";
  public static final String BUILD_TYPE = "release";
}
