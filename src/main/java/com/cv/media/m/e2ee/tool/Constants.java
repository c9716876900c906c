/*
 * Holds the AES cipher transformations and the two JSON field names that EncryptTool writes and
 * DecrptTool reads back.
 */
package com.cv.media.m.e2ee.tool;

public class Constants {

    public final static String TRANSFORMATION_ECB_5 = "AES/ECB/PKCS5Padding";

    public final static String TRANSFORMATION_ECB_7 = "AES/ECB/PKCS7Padding";

    public final static String algorithm = "AES";

    public final static String META_KEY_ID = "metaKeyId";
    public final static String DATA = "data";
}
