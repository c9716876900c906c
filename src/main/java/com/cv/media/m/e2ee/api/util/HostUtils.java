/*
 * Splits a comma-separated host list. Null or empty input gives null rather than an empty list,
 * and pieces are not trimmed, so "a, b" yields "a" and " b".
 */
package com.cv.media.m.e2ee.api.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class HostUtils {

    public static List<String> parseHosts(String hostLine) {
        if (TextUtils.isEmpty(hostLine)) return null;
        String[] array = hostLine.split(",");
        return Arrays.asList(array);
    }
}
