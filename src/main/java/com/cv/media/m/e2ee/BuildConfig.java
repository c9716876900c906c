package com.cv.media.m.e2ee;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.cv.media.m.e2ee";
    public static final String BUILD_TYPE = "release";
}
