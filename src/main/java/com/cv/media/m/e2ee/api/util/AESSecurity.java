/*
 * Static helpers around AES in CBC mode with PKCS5 padding, where callers supply the key and IV
 * bytes. The encrypt and decrypt methods log failures and return null instead of throwing, so
 * every caller must check for null. encryptToBase64 and decryptFromBase64 form a pair through
 * commons-codec Base64. decryptWifimac takes hex ciphertext, turned into bytes by toByte, and an
 * IV decoded from the wifimacIv field.
 */
package com.cv.media.m.e2ee.api.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class AESSecurity {


    /**
     * 实现对明文的加密并以Base64进行编码获得其密文
     *
     * @return Base64 encoded ciphertext, or null on failure
     */
    public static String encryptToBase64(String values, byte[] key, byte[] iv) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // The plaintext is encoded with the platform default charset. The decrypt helpers
            // rebuild strings with the same default, so both sides must run with a matching
            // default.
            byte[] b = cipher.doFinal(values.getBytes());
            return new String(org.apache.commons.codec.binary.Base64.encodeBase64(b));
        } catch (Exception e) {
            Timber.e(e, "encryptToBase64 failed");
            return null;
        }
    }

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes, otherwise init throws and null is
     * returned. A wrong key or altered ciphertext usually fails the padding check, which also
     * yields null.
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Timber.e(e, "decrypt failed");
            return null;
        }
    }

    /**
     * Performs the same steps with the same error handling as decrypt.
     */
    public static byte[] decryptTest(byte[] data, byte[] key, byte[] iv) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Timber.e(e, "decrypt failed");
            return null;
        }
    }

    /**
     * Decrypts the string's own default-charset bytes with no Base64 step, so this works only when
     * the ciphertext bytes survive that charset round trip unchanged.
     */
    public static String decryptToString(String values, byte[] key, byte[] iv) {
        byte[] data = decrypt(values.getBytes(), key, iv);
        if (data != null) {
            return new String(data);
        } else {
            return null;
        }
    }

    /**
     * Reverses encryptToBase64: it decodes the Base64, decrypts, and builds a string with the
     * default charset. A null from decrypt is returned as null.
     */
    public static String decryptFromBase64(String values, byte[] key, byte[] iv) {
        byte[] data = decrypt(org.apache.commons.codec.binary.Base64.decodeBase64(values.getBytes()), key, iv);
        if (data != null) {
            return new String(data);
        } else {
            return null;
        }
    }


    public static String wifimacKey = "OvKJHJEPwiBPW7yQ7JyijA==";
    /**
     * decryptWifimac decodes this with android.util.Base64 on every call to get the IV.
     */
    public static String wifimacIv = "aQ0cfVWMuAPyGDXIPtBz/w==";

    /**
     * Decrypts a hex encoded value with the given AES key and the fixed wifimac IV.
     *
     * @param data AES key bytes
     * @param hexWifimac hex encoded ciphertext
     * @return decrypted bytes, or null on failure
     */
    public static byte[] decryptWifimac(byte[] data, String hexWifimac) {
        // Only the listed checked crypto exceptions are caught. Malformed hex in toByte throws
        // NumberFormatException, which is unchecked and reaches the caller.
        try {
            byte[] encrypted = toByte(hexWifimac);
            SecretKeySpec skeySpec = new SecretKeySpec(data, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = android.util.Base64.decode(wifimacIv, android.util.Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(encrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * 十六进制字符串转字节数组
     *
     * @param hexString hex encoded string
     * @return decoded bytes
     */
    public static byte[] toByte(String hexString) {
        // Two characters make one byte, so an odd trailing character is ignored: "abc" gives the
        // single byte 0xab. Each pair is parsed as base 16, so "ff" becomes 255, and byteValue
        // wraps it to -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }


}
