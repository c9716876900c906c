/*
 * Turns fresh SecureRandom bytes into a lowercase hex string, and folds header bytes into a
 * big-endian int for FileTool.
 */
package com.cv.media.m.e2ee.tool;

import java.security.SecureRandom;

public class ByteTool {
    private final static int BYTE_SIZE = 1<<8;
    /**
     * 生成安全的随机字节数组
     * @param byteCount 随机字节数
     * @return 十六进制字符串
     */
    public static String generateURV(int byteCount){
        // Each byte becomes two hex characters, so 16 random bytes give a 32-character string.
        byte [] URVByte= new byte[byteCount];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(URVByte);
        return ByteTool.byte2Hex(URVByte);

    }

    private static String byte2Hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        String temp = null;
        for (byte b : bytes) //必须 0xff ，如果使用 127，则在 temp 的值会出现 1fffffff 的情况
        {
            // Example: bytes {5, -1} give "05ff".
            temp = Integer.toHexString(0xFF & b);
            if (temp.length() == 1) { //1 得到一位的进行补 0 操作
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * Reads indexes from offset up to, but not including, byteCount, shifting each byte in from
     * the right; with offset 0, the bytes 00 00 01 02 give 258.
     */
    public static int bytes2Int(byte[] byteSrc, int offset,int byteCount) {
        int value = 0;
        for (int i = offset; i < byteCount; i++) {
            value = (value << 8) | (0xFF&byteSrc[i]);
        }
        return value;
    }
}
