/*
 * Stand-in for the string protection, whose real work (decoding what the code hides) is not built
 * here. encryptString and decryptString give the text back unchanged, sign gives Base64 of the
 * SHA-256 of the text, getAuthKeyBytes an empty array.
 */
package com.cv.media.m.e2ee.api.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public enum SmartHacker {
    INSTANCE;

    public String encryptString(String text) {
        return text;
    }

    public String decryptString(String text) {
        return text;
    }

    public String sign(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    public byte[] getAuthKeyBytes() {
        return new byte[0];
    }
}
