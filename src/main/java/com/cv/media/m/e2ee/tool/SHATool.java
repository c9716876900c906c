/*
 * Hashes Base64 input with SHA-256 and returns the digest as Base64.
 */
package com.cv.media.m.e2ee.tool;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHATool {

    public final static String SHA56 = "SHA-256";
    /**
     * 用Java 进行SHA256
     * @param srcStr 源字符串
     * @return 结果字符串
     */
    public static String getSHA256StrJava(String srcStr){
        // The input is Base64-decoded first, so the digest covers the raw bytes rather than the
        // text, and the 32-byte digest comes back as 44 characters. Invalid Base64 throws
        // IllegalArgumentException, which is caught as a RuntimeException and leaves "".
        String result = "";
        try {
            byte[] messageDigest = MessageDigest.getInstance(SHA56).digest(Base64.decode(srcStr,Base64.NO_WRAP));
            result = Base64.encodeToString(messageDigest,Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (RuntimeException re){
            re.printStackTrace();
        }
        return result;
    }

}
