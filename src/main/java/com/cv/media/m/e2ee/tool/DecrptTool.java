/*
 * Reverses the AES/ECB encryption used by EncryptTool, for JSON envelopes holding a metaKeyId and
 * Base64 data and for files that start with a tagged header. Keys are looked up by id in the
 * MetaKeyBox singleton. FileTool parses the file header and reports the key id and the header
 * length, and these decide whether the body is copied as is, stripped of its header, or decrypted.
 * The byte and string helpers catch the checked crypto exceptions, print them and return null, an
 * empty array or an empty string; the file methods turn any exception into false.
 */
package com.cv.media.m.e2ee.tool;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.cv.media.m.e2ee.metakey.MetaKeyBox;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class DecrptTool {

    private static final String TAG = "DecrptTool";
    /**
     * 解密 并 返回 字节码
     * @param key 密钥
     * @param dataByte 需要解密的字节
     * @param transformation 转换协议
     * @return 解密后的字节
     */
    public static byte[] decryptByte2Byte(byte[] key, byte[] dataByte, String transformation){
        // Returns null, not an empty array, when a listed crypto exception occurs, and
        // decryptFileInputStream relies on that null to report failure. The key length selects
        // AES-128, -192 or -256; any other length ends in InvalidKeyException.
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, Constants.algorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE,keySpec);
            return cipher.doFinal(dataByte);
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
        return null;
    }

    /**
     * 接收字符串格式的参数 解密成byte[]
     * @param key 密钥 64 String
     * @param dataStr 需要解密的数据 64 String
     * @param transformation 转换协议
     * @return 解密后的字节
     */
    public static byte[] decryptStr2Byte(String key, String dataStr, String transformation){
        try {
            // Both the ciphertext and the key arrive as Base64 without line breaks; a malformed
            // string makes decode throw IllegalArgumentException, which is not among the catches
            // below and reaches the caller.
            byte[] data = Base64.decode(dataStr,Base64.NO_WRAP);
            byte[] e64Key = Base64.decode(key,Base64.NO_WRAP);
            SecretKeySpec keySpec = new SecretKeySpec(e64Key, Constants.algorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE,keySpec);
            return cipher.doFinal(data);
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
        // Failure gives an empty array here, unlike the null from decryptByte2Byte, so an empty
        // result can mean either failure or empty plaintext.
        return new byte[0];
    }

    public static String decryptByte2Str(byte[] key, byte[] dataByte, String transformation){
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, Constants.algorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE,keySpec);
            // The plaintext bytes are decoded with the platform default charset, so it has to
            // match the charset the encrypting side used to produce them.
            return new String(cipher.doFinal(dataByte));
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
        return "";
    }

    /**
     * Unwraps a {"metaKeyId":..,"data":..} envelope. If either field is missing, the whole
     * object's JSON text is returned. If the id is not an integer, the data is empty, or no key is
     * known for the id, the data string comes back unchanged, so values that were never encrypted
     * pass through. Only with a known key is data Base64-decoded and decrypted with PKCS7.
     * Example: {"metaKeyId":"abc","data":"x"} returns "x". Null input gives null.
     */
    @SneakyThrows
    public static String decryptJsonToStr(JSONObject encJsonObject) throws JSONException {
        if (encJsonObject == null) {
            return null;
        }
        if (encJsonObject.has(Constants.META_KEY_ID) && encJsonObject.has(Constants.DATA)) {
            Object metaKeyIdObject = encJsonObject.get(Constants.META_KEY_ID);
            Object dataObject = encJsonObject.get(Constants.DATA);
            String data = "";
            if (dataObject != null) {
                data = dataObject.toString();
            }

            if (metaKeyIdObject != null && !TextUtils.isEmpty(data)) {
                int metaKeyId = -1;
                try {
                    metaKeyId = Integer.parseInt(metaKeyIdObject.toString());
                } catch (Exception e) {
                    return data;
                }

                byte[] metaKey = MetaKeyBox.getInstance().getMetaKeyByKeyID(metaKeyId);
                if (metaKey != null) {
                    return decryptByte2Str(metaKey, Base64.decode(data, Base64.NO_WRAP), Constants.TRANSFORMATION_ECB_7);
                } else {
                    return data;
                }
            } else {
                return data;
            }
        } else {
            return encJsonObject.toString();
        }
    }

    /**
     * Both file methods are static synchronized, so they share the class lock and only one file
     * decryption runs at a time; the nested call below re-enters that lock. The FileInputStream
     * opened here is closed by the try-with-resources in decryptFileInputStream.
     */
    public static synchronized boolean decryptFile(File src, File outFile) {
        if (src == null || !src.exists()) {
            return false;
        }
        try {
            return decryptFileInputStream(new FileInputStream(src),outFile);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized boolean decryptFileInputStream(InputStream inputStream, File outFile) {
        if (inputStream == null) {
            return false;
        }
        // Opening the FileOutputStream creates or truncates outFile before the header is read, so
        // the file exists even when the method returns false.
        try (inputStream; OutputStream out = new FileOutputStream(outFile)) {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

            boolean isDecrypted = false;

            // available() is read before anything is consumed and is used as the total input
            // length; subtracting the header offset sizes the body. Example: 1048 available bytes
            // and a 48-byte header leave a 1000-byte body.
            int len = inputStream.available();
            // Marks the start so that reset can rewind over the four flag bytes FileTool has
            // already consumed when it finds no known header.
            bufferedInputStream.mark(0);
            Pair<Integer,Integer> pair = FileTool.getMetakeyIdFromFile(bufferedInputStream);
            Log.i(TAG,"decryptFileInputStream pair:"+pair);
            // pair.first is an Integer; comparing it with an int constant unboxes it, so the
            // comparison is by value.
            if (pair.first == FileTool.FILE_NOT_ENCRPTED) {
                // 未加密文件：从头原样复制
                bufferedInputStream.reset();
                byte[] buffer = new byte[1024];
                int c;
                while ((c = bufferedInputStream.read(buffer)) > 0) {
                    out.write(buffer, 0, c);
                }
                isDecrypted = true;
            } else if (pair.first == FileTool.FILE_NOT_DATA_ENCRPTED) {
                byte[] dataBytes = new byte[len - pair.second];
                isDecrypted = true;
                bufferedInputStream.read(dataBytes);
                out.write(dataBytes);
            } else {
                // Any other id, including -1 when the header had no KYID segment, is looked up in
                // MetaKeyBox. An unknown key, or a null from decryptByte2Byte, leaves isDecrypted
                // false.
                byte[] metakey = MetaKeyBox.getInstance().getMetaKeyByKeyID(pair.first);
                if (metakey != null) {
                    byte[] dataBytes = new byte[len - pair.second];
                    bufferedInputStream.read(dataBytes);
                    byte[] decryptedBytes = decryptByte2Byte(metakey, dataBytes,Constants.TRANSFORMATION_ECB_7);
                    if (decryptedBytes != null) {
                        isDecrypted = true;
                        out.write(decryptedBytes);
                    }
                }
            }



            // Closing the wrapper also closes inputStream; the try-with-resources then closes it
            // again, which Closeable allows without effect.
            bufferedInputStream.close();

            return isDecrypted;
        }catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

}
