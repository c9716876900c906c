/*
 * Encrypts strings with AES/ECB under a key from the MetaKeyBox singleton and wraps the result in
 * the JSON envelope that DecrptTool.decryptJsonToStr unwraps. generateEncryptedJsonString writes
 * the key id and the Base64 ciphertext from encryptStr2Str64, so both sides must agree on the
 * PKCS7 transformation and on Base64 without line breaks. Crypto failures are printed and give an
 * empty result rather than an exception.
 */
package com.cv.media.m.e2ee.tool;

import android.util.Base64;

import com.cv.media.m.e2ee.metakey.MetaKeyBox;
import com.cv.media.m.e2ee.metakey.model.MetaKey;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptTool {

    //String 转 byte[]
    public static byte[] encryptStr2Byte(byte[] metaKey, String desDataStr, String transformation){
        // The text is Base64-encoded before encryption, so decrypting the result gives Base64 text
        // that still has to be decoded. This is the reverse order from encryptStr2Str64. Failure
        // returns an empty array.
        try {
            byte[] e64DesDataStr = Base64.encode(desDataStr.getBytes(),Base64.NO_WRAP);
            SecretKeySpec keySpec = new SecretKeySpec(metaKey, Constants.algorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE,keySpec);
            return cipher.doFinal(e64DesDataStr);
        }catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
        }catch (NoSuchPaddingException noSuchPaddingException){
            noSuchPaddingException.printStackTrace();
        }catch (BadPaddingException badPaddingException){
            badPaddingException.printStackTrace();
        }catch (IllegalBlockSizeException illegalBlockSizeException){
            illegalBlockSizeException.printStackTrace();
        }catch (InvalidKeyException invalidKeyException){
            invalidKeyException.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * String 转 Base64
     * @param key 密钥
     * @param desDataStr 目标数据
     * @param transformation 转换协议
     * @return  Base64String
     */
    public static String encryptStr2Str64(byte[] key, String desDataStr, String transformation){
        try {
            // getBytes uses the platform default charset, which matches the new String in
            // DecrptTool.decryptByte2Str on the same platform. The ciphertext is what gets
            // Base64-encoded: for example, 5 input bytes pad to one 16-byte block, which gives 24
            // Base64 characters.
            byte[] dataBytes = desDataStr.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(key, Constants.algorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE,keySpec);
            byte[] cipherBytes = cipher.doFinal(dataBytes);
            return Base64.encodeToString(cipherBytes,Base64.NO_WRAP);
        }catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
        }catch (NoSuchPaddingException noSuchPaddingException){
            noSuchPaddingException.printStackTrace();
        }catch (BadPaddingException badPaddingException){
            badPaddingException.printStackTrace();
        }catch (IllegalBlockSizeException illegalBlockSizeException){
            illegalBlockSizeException.printStackTrace();
        }catch (InvalidKeyException invalidKeyException){
            invalidKeyException.printStackTrace();
        }
        // An empty string here becomes "data":"" in the envelope, and decryptJsonToStr returns
        // that empty data unchanged.
        return "";
    }

    /**
     * When the input is non-null and keys exist, the first key in the MetaKeyBox list is used;
     * otherwise the result is null.
     */
    public static String encryptString(String inputString) {
        if (inputString != null && MetaKeyBox.getInstance().getMetaKeys() != null && !MetaKeyBox.getInstance().getMetaKeys().isEmpty()) {
            return generateEncryptedJsonString(inputString,MetaKeyBox.getInstance().getMetaKeys().get(0));
        }
        return null;
    }

    /**
     * Only checks that the MetaKeyBox list is non-empty; the passed metaKey is what actually
     * encrypts the text.
     */
    public static String encryptStringWithMetakey(String inputString, MetaKey metaKey) {
        if (inputString != null && MetaKeyBox.getInstance().getMetaKeys() != null && !MetaKeyBox.getInstance().getMetaKeys().isEmpty()) {
            return generateEncryptedJsonString(inputString, metaKey);
        }
        return null;
    }

    private static String generateEncryptedJsonString(String inputString,
                                                      MetaKey metaKey) {
        // Builds {"metaKeyId":<id>,"data":"<base64>"} by hand. The id is written unquoted, and the
        // Base64 alphabet contains no quote or backslash, so no escaping is needed.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{\"");
        stringBuffer.append(Constants.META_KEY_ID);
        stringBuffer.append("\":");
        stringBuffer.append(metaKey.getMetaKeyId());
        stringBuffer.append(",\"");
        stringBuffer.append(Constants.DATA);
        stringBuffer.append("\":\"");
        stringBuffer.append(encryptStr2Str64(metaKey.getMetaKey(),inputString, Constants.TRANSFORMATION_ECB_7));
        stringBuffer.append("\"}");
        return stringBuffer.toString();
    }
}
