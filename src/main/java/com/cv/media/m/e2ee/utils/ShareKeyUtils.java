package com.cv.media.m.e2ee.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device-wide share key that the account app stores in the system settings.
 */
public class ShareKeyUtils {

    public static final String SHARE_KEY_NAME = "e2ee_share_key";

    public static String getShareKey(Context context) {
        String shareKey = Settings.System.getString(context.getContentResolver(), SHARE_KEY_NAME);
        // Returns an empty string, never null, when the setting is absent, so callers need no null
        // check.
        return shareKey == null ? "" : shareKey;
    }
}
