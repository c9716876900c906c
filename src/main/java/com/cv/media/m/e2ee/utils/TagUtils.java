/*
 * Prefixes a class name to make a log tag: Foo gives E2ee-Foo.
 */
package com.cv.media.m.e2ee.utils;

public class TagUtils {

    private static final String TAG_PREFIX = "E2ee-";

    public static String getTag(String className) {
        return TAG_PREFIX + className;
    }
}
