/*
 * Converts between API request and response objects and the ApiCryptMessage envelope.
 * buildCryptMessage serializes a request to JSON. When a prot value is set and ApiData does not
 * disable it, the JSON goes through SmartHacker.encryptString, AES and Base64, and a SmartHacker
 * signature is added. parseRequest and parseEncryptedData undo that chain in reverse: Base64
 * decode, AES decrypt, then SmartHacker.decryptString. They then gunzip the text when prot sorts
 * at or after "ACM21". The AES key and IV come from ApiData values decoded once through
 * SmartHacker and cached in static fields shared by all calls.
 */
package com.cv.media.m.e2ee.api.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cv.media.m.e2ee.ApiData;
import com.cv.media.m.e2ee.api.model.ApiBaseRequest;
import com.cv.media.m.e2ee.api.model.ApiBaseResponse;
import com.cv.media.m.e2ee.api.model.ApiCryptMessage;
import com.cv.media.m.e2ee.api.model.EncryptedDataObject;
import com.google.gson.Gson;

import timber.log.Timber;

public class CryptMessageUtils {
    /**
     * URL-safe alphabet with no line wrapping. It decodes both the payloads and the cached AES
     * key.
     */
    public static final int BASE64_FLAG = Base64.NO_WRAP | Base64.URL_SAFE;

    /**
     * Filled lazily by getApiAesKey and getApiAesIv. A field stays null if decoding failed, so the
     * next call tries again.
     */
    private static String API_AES_KEY;
    private static String API_AES_IV;



    public static ApiBaseResponse parseRequest(ApiCryptMessage message, Class<? extends ApiBaseResponse> clazz, byte[] aesKey, String logTag) {
        String payload = message.getPayload();
        String protVersion = message.getProt();
        String apiName = message.getType();
        // Decryption runs only when prot is non-empty. A null from AESSecurity.decrypt makes new
        // String throw, and that is wrapped in the RuntimeException below like any other failure.
        try {
            if (!TextUtils.isEmpty(message.getProt())) {
                payload = SmartHacker.INSTANCE.decryptString(new String(
                        AESSecurity.decrypt(Base64.decode(payload, BASE64_FLAG),
                                Base64.decode(getApiAesKey(), BASE64_FLAG),
                                getApiAesIv().getBytes())));

            }
        } catch (Exception e) {
            throw new RuntimeException("decrypt response error", e);
        }

        // compareTo compares strings character by character, not as versions. "ACM21" and "ACM30"
        // qualify and "ACM20" does not; "ACM3" also qualifies because '3' sorts after '2'. If
        // gunzip fails, the failure is only logged and the decrypted text is used as it is.
        if (protVersion != null && "ACM21".compareTo(protVersion) <= 0) {
            try {
                payload = GZipUtils.uncompress(payload);
            } catch (Exception e) {
                Timber.e(e, "uncompress response error");
            }
        }

        // epgNew payloads are also Base64-decoded and zlib-inflated. If that returns null for a
        // bad stream, Gson then returns null instead of an object.
        if (apiName != null && apiName.equalsIgnoreCase("epgNew")) {
            payload = GZipUtils.uncompressInflater(payload);
        }

        Log.e("[API3]", logTag +"-----clazz: "+clazz);

        return new Gson().fromJson(payload, clazz);
    }


    public static ApiCryptMessage buildCryptMessage(ApiBaseRequest baseRequest, byte[] aesKey, String logTag) {
        Gson gson = new Gson();
        String payload = gson.toJson(baseRequest);
        String protVersion = baseRequest.getProt();
        ApiCryptMessage message = new ApiCryptMessage();
        // The request is sent as plain JSON when prot is empty or ApiData.isIjmDisable() is true.
        // Otherwise it is encrypted and signed.
        if (TextUtils.isEmpty(protVersion)
                || ApiData.getInstance().isIjmDisable()) {
            message.setPayload(payload);
        } else {
            try {
                // The order of steps matters: SmartHacker encoding first, then AES, then Base64.
                // The parse methods undo them in exactly the reverse order.
                String encrypted = AESSecurity.encryptToBase64(
                        SmartHacker.INSTANCE.encryptString(payload),
                        Base64.decode(getApiAesKey(), BASE64_FLAG),
                        getApiAesIv().getBytes());

                // The signature covers the Base64 ciphertext text, not the JSON.
                String sign = SmartHacker.INSTANCE.sign(encrypted);
                message.setPayload(encrypted);
                message.setSignature(sign);
            } catch (Exception e) {
                throw new RuntimeException("encrypt request error", e);
            }
        }
        return message;
    }

    /**
     * Double-checked initialization under the class lock, which getApiAesIv also uses.
     */
    private static String getApiAesKey() {

        if (null == API_AES_KEY) {
            synchronized (CryptMessageUtils.class) {
                if (null == API_AES_KEY) {
                    try {
                        API_AES_KEY = SmartHacker.INSTANCE.decryptString(ApiData.getInstance().getAak());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return API_AES_KEY;
    }

    private static String getApiAesIv() {

        if (null == API_AES_IV) {
            synchronized (CryptMessageUtils.class) {
                if (null == API_AES_IV) {
                    try {
                        API_AES_IV = SmartHacker.INSTANCE.decryptString(ApiData.getInstance().getAai());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return API_AES_IV;
    }

    /**
     * Runs the same decrypt and gunzip steps as parseRequest, but without the epgNew inflate or
     * the Gson parse. It returns the resulting text, or null when given a null object.
     */
    public static String parseEncryptedData(EncryptedDataObject encryptedData) {
        if (encryptedData == null) return null;

        String payload = encryptedData.getPayload();
        String prot = encryptedData.getProt();
        try {
            if (!TextUtils.isEmpty(encryptedData.getProt())) {
                payload = SmartHacker.INSTANCE.decryptString(new String(
                        AESSecurity.decrypt(
                                Base64.decode(payload, BASE64_FLAG),
                                Base64.decode(getApiAesKey(), BASE64_FLAG),
                                getApiAesIv().getBytes())));
            }
        } catch (Exception e) {
            throw new RuntimeException("decrypt response error", e);
        }

        if (prot != null && "ACM21".compareTo(prot) <= 0) {
            try {
                payload = GZipUtils.uncompress(payload);
            } catch (Exception e) {
                Timber.e(e, "uncompress response error");
            }
        }
        return payload;
    }
}
